// Stand-in for the com.elvovia.ad ad SDK: a movie player and the view it plays in.
package com.elvovia.ad.internal.movie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elvovia.ad.internal.util.d;

public class o {
    public final View c;

    public o(View c) {
        this.c = c;
    }

    /** The frame the movie's view shows now, or an error when the view has none. */
    public d a() {
        if (c.getWidth() == 0 || c.getHeight() == 0) {
            return new d(false, "no frame: the movie view is not laid out", null);
        }
        Bitmap frame = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        c.draw(new Canvas(frame));
        return new d(true, null, frame);
    }
}
