/*
 * Wires a media view's thumbnail image and loading view into a container and drives their
 * visibility and the container's keep-screen-on flag. The constructor creates both views hidden,
 * then hands them, a cached thumbnail when one is given, and `movie.c` to `j$a` through a handler
 * on the main looper. `a()` and `b()` also post their work to that handler, so callers need not be
 * on the UI thread. `a()` turns keep-screen-on off and then shows the movie's bitmap or reports a
 * failure to the listener, while `b()` turns it on and hides both views.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.m;
import com.elvovia.ad.internal.cache.c;
import com.elvovia.ad.internal.movie.o;
import com.elvovia.ad.l0;

public class j {
    public final d a;
    public final ViewGroup b;
    public final ViewGroup c;
    public final o d;
    /**
     * Handler bound to the main looper; every view change in this class is posted through it.
     */
    public final Handler e;
    public final ImageView g;
    public final g f;

    public j(
            Context context, d listener, ViewGroup containerView, ViewGroup overlayContainer,
            c bitmapCache, m thumbnail, o movie) {
        String tag = j.class.getName() + System.identityHashCode(this);
        a = listener;
        b = containerView;
        c = overlayContainer;
        d = movie;
        e = new Handler(Looper.getMainLooper());

        // setup views
        g = new ImageView(context);
        g.setVisibility(View.GONE);
        f = new g(context);
        f.setVisibility(View.GONE);
        // A null thumbnail skips the cached image, so only the hidden views are attached.
        if (thumbnail != null) {
            ImageView view = bitmapCache.a(context, thumbnail);
            e.post(new j$a(this, view));
        }

        a(movie.c);

        // add thumbnail and loading views
        a(g);
        a(f);
    }

    /**
     * Static helper that clears the container's keep-screen-on flag.
     */
    public static void a(j controller) {
        controller.b.setKeepScreenOn(false);
    }

    // show the movie's thumbnail, or report the load failure to the listener
    public static void b(j controller) {
        // The result's `a` flag picks the branch: when false, `b` goes to the listener as the
        // failure; when true, `c` is cast to a Bitmap.
        com.elvovia.ad.internal.util.d result = controller.d.a();
        if (!result.a) {
            ((l0) controller.a).a(result.b);
        } else {
            // The thumbnail view starts GONE, so it becomes visible only once a bitmap has been
            // set.
            controller.g.setImageBitmap((Bitmap) result.c);
            controller.g.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts both steps in one runnable, so the screen flag is cleared before the thumbnail or
     * failure is handled.
     */
    public void a() {
        e.post(new Runnable() {
            @Override
            public void run() {
                j.a(j.this);
                j.b(j.this);
            }
        });
    }

    /**
     * Reverses the `a()` path: keeps the screen on and hides both the loading view and the
     * thumbnail.
     */
    public void b() {
        e.post(new Runnable() {
            @Override
            public void run() {
                b.setKeepScreenOn(true);
                f.setVisibility(View.GONE);
                g.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each attached view goes through the same posted `j$a` path as the cached thumbnail.
     */
    public final void a(View v) {
        e.post(new j$a(this, v));
    }

    public interface d {}
}
