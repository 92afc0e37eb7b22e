/*
 * Drives the real AppOpenManager through process-level foreground changes and checks that each
 * loaded ad is shown over the restarted activity and then replaced by a new load.
 */
package lorlanix.com.busjikoku;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    @Test
    public void firstForegroundLoadsAnAdAndEachReturnShowsOne() {
        // What the device does with lifecycle-process's provider
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "lorlanix.com.busjikoku.lifecycle-process");
        AppOpenManager manager = ((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager;

        // The first ON_START finds no ad, so it only starts a load; idling lets the load callback
        // store the ad.
        ActivityController<Bookmark> controller = Robolectric.buildActivity(Bookmark.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd ad = manager.appOpenAd;
        assertNotNull(ad);
        assertNull(ad.shownOver);

        controller.pause().stop();
        // ProcessLifecycleOwner reports going to the background only after a short delay, so the
        // clock is advanced a second before the restart counts as a return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();

        // This relies on onActivityStarted setting currentActivity before the process ON_START
        // reaches onStart.
        assertSame(controller.get(), ad.shownOver);
        assertNull(manager.appOpenAd);

        // The next ad is loaded once the first is shown, and the following return shows it
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd next = manager.appOpenAd;
        assertNotNull(next);
        assertNotSame(ad, next);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // restart alone is enough, since the ad is shown on ON_START, not on resume.
        controller.restart();
        assertSame(controller.get(), next.shownOver);
    }
}
