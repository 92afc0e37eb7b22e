// Stand-in for the com.elvovia.ad ad SDK (no ad server here): a banner of the given width that
// serves a blank ad, one solid bar.
package com.elvovia.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FiveAdCustomLayout extends View implements FiveAdInterface {
    private final int width;
    private FiveAdListener listener;

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.width = width;
        setBackgroundColor(Color.rgb(0x78, 0x90, 0x9C));
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    /** Answers the listener later on the main thread: an error when there is no width to fill. */
    public void loadAdAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (width <= 0) listener.onFiveAdError(this, FiveAdListener.ErrorCode.INVALID_SIZE);
            else listener.onFiveAdLoad(this);
        });
    }

    /** A 320:50 bar across the given width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, width * 50 / 320);
    }
}
