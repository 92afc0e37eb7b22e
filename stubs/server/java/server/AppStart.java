// Starts the app as a device would, with Robolectric as the device and the server stand-in
// running: the launcher activity opens, and what its screen shows is printed once the ad
// selector has answered. Run: mvn test -Dtest=AppStart (see README).
package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server has to be listening before the launcher activity is built, because that
        // activity starts its requests at once; the finally block stops it even when setup throws,
        // so ports 80 and 443 are freed for the next run.
        BusServer server = BusServer.start();
        try {
            String app = RuntimeEnvironment.getApplication().getPackageName();
            // Registers the process lifecycle initializer as a content provider under the
            // package's own authority, and does so before any activity is built.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app + ".lifecycle-process");
            // The manifest's launch intent names the launcher, so the test starts whatever
            // activity the app declares instead of a fixed class.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View root = activity.findViewById(android.R.id.content);
            // Polls for up to 10 seconds. Each pass runs the main looper's queued tasks and then
            // sleeps 50 ms, so answers from background threads can post back. The loop ends early
            // once a banner has height; on timeout it still prints whatever is on screen.
            long end = System.currentTimeMillis() + 10000;
            while (!holdsBanner(root) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("Started " + launcher.getName() + ", showing:");
            print(root, "  ");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first search. An AdView counts only once it is laid out with positive height, and its
     * own children are never searched.
     */
    private static boolean holdsBanner(View view) {
        if (view instanceof AdView) return view.getHeight() > 0;
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (holdsBanner(group.getChildAt(i))) return true;
        }
        return false;
    }

    private static void print(View view, String indent) {
        // Views with no id print no name part; an id prints as its resource entry name, for
        // example " #title".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof AdView ? " banner unit " + ((AdView) view).getAdUnitId() : "";
        // Prints one line per view, for example: TextView #title "Hello" 320x48. Each level of
        // children is indented two more spaces.
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
