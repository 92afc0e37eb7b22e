// Stand-in for the com.elvovia.ad ad SDK: the loading view shown while a movie buffers.
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.widget.ProgressBar;

public class g extends ProgressBar {
    public g(Context context) {
        super(context);
    }
}
