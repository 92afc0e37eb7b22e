// Stand-in for the com.elvovia.ad ad SDK: the images of a progress bar.
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.m;

public class l {
    /** The background image. */
    public final m b;
    /** The front image, covering the share played. */
    public final m a_3;

    public l(m b, m a_3) {
        this.b = b;
        this.a_3 = a_3;
    }
}
