package com.elvovia.ad.internal.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.custom_layout.l;
import com.elvovia.ad.internal.cache.c;
import com.elvovia.ad.internal.h0;

// used to display progress: the front image covers a share of the background image
public class f extends FrameLayout implements h0 {
    public final ImageView a;
    public final ImageView b;

    public f(Context context, c bitmapCache, l assets) {
        super(context);
        a = bitmapCache.a(context, assets.b);
        b = bitmapCache.a(context, assets.a_3);

        // If either image is missing from the cache, nothing is added and the view stays empty.
        if (a == null || b == null) { return; }

        a.setScaleType(ImageView.ScaleType.FIT_XY);
        b.setScaleType(ImageView.ScaleType.FIT_XY);

        addView(a, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The front image starts at zero width, so no progress shows until the first update.
        addView(b, new FrameLayout.LayoutParams(
                    0, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void a(int currentTimeMS, int durationMS) {
        // An empty view, whose images were not cached, has nothing to resize.
        if (a == null || b == null) { return; }
        ViewGroup.LayoutParams lp = b.getLayoutParams();
        // Integer math with the multiply done first, e.g. width 400, 2500 of 10000 ms gives 100
        // px.
        lp.width = getWidth() * currentTimeMS / durationMS;
        b.setLayoutParams(lp);
    }
}
