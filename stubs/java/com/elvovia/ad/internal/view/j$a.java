// Stand-in for the com.elvovia.ad ad SDK: adds a view to a movie controller's container.
package com.elvovia.ad.internal.view;

import android.view.View;

class j$a implements Runnable {
    private final j controller;
    private final View view;

    j$a(j controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void run() {
        // An image that is not cached comes as null and is left out.
        if (view != null) controller.b.addView(view);
    }
}
