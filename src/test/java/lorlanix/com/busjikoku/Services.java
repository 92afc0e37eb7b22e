package lorlanix.com.busjikoku;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import server.BusServer;

/** Runs the web services' stand-in around each test (made after Robolectric's setup). */
public class Services extends ExternalResource {
    private BusServer server;

    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    void start() throws Exception {
        server = BusServer.start();
    }

    void stop() {
        if (server != null) server.stop();
        server = null;
    }

    JSONObject data() {
        return server.data();
    }

    /** Runs the main looper's due tasks until the condition holds, as replies arrive. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting on the services");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The map of the activity's fragment R.id.map, once it is ready. */
    static GoogleMap mapOf(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        idleUntil(() -> map[0] != null);
        return map[0];
    }
}
