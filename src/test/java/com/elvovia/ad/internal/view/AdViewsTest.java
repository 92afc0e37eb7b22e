/*
 * Robolectric tests that build f and j on the application context with one shared cache c, then
 * check child views, widths, visibility and the listener's error text after each call. An image
 * counts as present only when cached() has stored a bitmap for it; a bare new m() is a key the
 * cache has never seen.
 */
package com.elvovia.ad.internal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.ad.custom_layout.l;
import com.elvovia.ad.internal.ad.m;
import com.elvovia.ad.internal.cache.c;
import com.elvovia.ad.internal.movie.o;
import com.elvovia.ad.l0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's examples of the progress view f and the movie view controller j. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final c cache = new c();

    /**
     * Returns a fresh m already mapped in cache.b to an 8 by 8 bitmap, so any lookup in the cache
     * finds an image for it.
     */
    private m cached() {
        m image = new m();
        cache.b.put(image, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return image;
    }

    /**
     * Exact measure specs and a layout at the origin give the view a real size in the test, which
     * the width arithmetic and the frame capture below depend on.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void progressFrontImageCoversThePlayedShareOfTheWidth() {
        f progress = new f(context, cache, new l(cached(), cached()));
        layOut(progress, 400, 10);
        // With the view 400 pixels wide, 2500 of 10000 gives 400 × 2500 / 10000 = 100, the width
        // asserted for b.
        progress.a(2500, 10000);
        assertEquals(100, progress.b.getLayoutParams().width);
        // Here the second argument of l has no cached bitmap; the test expects no children, and
        // below it expects a() to return without throwing, both here and when the first argument
        // is the uncached one.
        f missingFront = new f(context, cache, new l(cached(), new m()));
        assertEquals(0, missingFront.getChildCount());
        missingFront.a(2500, 10000);
        new f(context, cache, new l(new m(), cached())).a(2500, 10000);
    }

    @Test
    public void movieControllerHidesOverlaysWhilePlayingThenShowsTheFrame() {
        FrameLayout container = new FrameLayout(context);
        View movieView = new View(context);
        layOut(movieView, 64, 36);
        String[] error = new String[1];
        j controller = new j(context, (l0) e -> error[0] = e, container, container, cache, cached(), new o(movieView));
        // Idling the main looper runs work the constructor posted, so the child count and order
        // are checked only after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, container.getChildCount());
        assertSame(movieView, container.getChildAt(1));
        assertSame(controller.g, container.getChildAt(2));
        assertSame(controller.f, container.getChildAt(3));

        controller.b();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getKeepScreenOn());
        assertEquals(View.GONE, controller.g.getVisibility());
        assertEquals(View.GONE, controller.f.getVisibility());

        controller.a();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(container.getKeepScreenOn());
        assertEquals(View.VISIBLE, controller.g.getVisibility());
        // The bitmap in g is 64 wide, the width movieView was laid out at.
        assertEquals(64, ((BitmapDrawable) controller.g.getDrawable()).getBitmap().getWidth());
        assertNull(error[0]);
    }

    @Test
    public void movieWithoutAFrameReportsTheErrorToTheListener() {
        FrameLayout container = new FrameLayout(context);
        String[] error = new String[1];
        // movieView is never measured and no image is given, so a() has no frame to show.
        j controller = new j(context, (l0) e -> error[0] = e, container, container, cache, null,
                new o(new View(context)));
        controller.a();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no frame: the movie view is not laid out", error[0]);
        assertEquals(View.GONE, controller.g.getVisibility());
    }
}
