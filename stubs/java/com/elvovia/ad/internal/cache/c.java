// Stand-in for the com.elvovia.ad ad SDK: the cache of an ad's downloaded images.
package com.elvovia.ad.internal.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.m;

import java.util.HashMap;
import java.util.Map;

public class c {
    public final Map<m, Bitmap> b = new HashMap<>();

    /** A new view of the cached image, or null when it is not cached. */
    public ImageView a(Context context, m image) {
        Bitmap bitmap = b.get(image);
        if (bitmap == null) return null;
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        return view;
    }
}
