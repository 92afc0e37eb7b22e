/*
 * Checks the home screen: the banner unit follows the selector value in the served data, the
 * banner leaves every button inside the root, and each button opens its screen carrying the ad
 * choice.
 */
package lorlanix.com.busjikoku;

import static lorlanix.com.busjikoku.Services.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Services services = new Services();

    @Test
    public void adFromSelectorPicksBannerAndButtonsOpenTheirScreensWithIt() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        LinearLayout root = home.findViewById(R.id.root);
        // The test waits until the root's last child is an AdView, which happens only after the
        // selector answer arrives.
        idleUntil(() -> root.getChildAt(root.getChildCount() - 1) instanceof AdView);

        // data.json gives the selector ad "1"
        assertEquals("YOUR_AD_UNIT_ID_2", ((AdView) root.getChildAt(root.getChildCount() - 1)).getAdUnitId());
        int[] buttons = {R.id.imageButton3, R.id.imageButton2, R.id.imageButton4, R.id.imageButton5, R.id.imageButton6};
        // With the banner laid out at the bottom, every button still lies wholly on the root
        shadowOf(Looper.getMainLooper()).idle();
        // Each button's top and bottom must lie within the root's window bounds, so the banner has
        // pushed none of them off.
        int[] rootAt = new int[2];
        root.getLocationInWindow(rootAt);
        for (int button : buttons) {
            View view = home.findViewById(button);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(at[1] >= rootAt[1] && at[1] + view.getHeight() <= rootAt[1] + root.getHeight());
        }
        // screens[i] is the activity expected from buttons[i]; two of the buttons lead to
        // SearchBusteiActivity.
        Class<?>[] screens = {MapsActivity.class, SearchBusteiActivity.class, Station.class,
                SearchBusteiActivity.class, Bookmark.class};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(home.findViewById(buttons[i]).performClick());
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Every screen gets "ad" 1 except Bookmark, which reads 0, the default when the extra
            // is absent or zero.
            assertEquals(screens[i] == Bookmark.class ? 0 : 1, next.getIntExtra("ad", 0));
        }
    }

    @Test
    public void nonNumericAdFromSelectorLeavesHomeWithoutBanner() throws Exception {
        // An empty ad value is not a number, so no banner should be chosen.
        services.data().getJSONObject("servers").getJSONObject("busjikokuAnd").put("ad", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        boolean[] answered = new boolean[1];
        // The listener is attached after create and before start, resume and visible, so answered
        // turns true once the request completes and the wait ends on the reply rather than on a
        // banner that never comes.
        controller.get().queue.addRequestFinishedListener(request -> answered[0] = true);
        controller.start().resume().visible();
        idleUntil(() -> answered[0]);
        LinearLayout root = controller.get().findViewById(R.id.root);
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof AdView);
    }
}
