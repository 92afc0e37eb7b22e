// Stand-in for Google Maps: a camera move, applied by GoogleMap.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** A NaN zoom keeps the current one; bounds, when given, set both target and zoom. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition applyTo(CameraPosition now, View mapView) {
        if (bounds == null) return new CameraPosition(target, Float.isNaN(zoom) ? now.zoom : zoom);
        if (mapView.getWidth() == 0) throw new IllegalStateException("Map size can't be 0");
        // Web Mercator with 256 dp tiles at zoom 0: the largest zoom at which the bounds fit
        // inside the padded view.
        float density = mapView.getResources().getDisplayMetrics().density;
        double width = (mapView.getWidth() - 2 * padding) / density;
        double height = (mapView.getHeight() - 2 * padding) / density;
        double lngShare = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latShare = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude))
                / (2 * Math.PI);
        double fit = Math.min(width / (256 * lngShare), height / (256 * latShare));
        return new CameraPosition(bounds.getCenter(), (float) (Math.log(fit) / Math.log(2)));
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
