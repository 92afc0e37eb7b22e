// Stand-in for the com.elvovia.ad ad SDK: the listener that a movie's failure is reported to.
package com.elvovia.ad;

import com.elvovia.ad.internal.view.j;

public interface l0 extends j.d {
    void a(String error);
}
