// Stand-in for Google Maps: a line on a map's line layer.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> layer;
    private final List<LatLng> points;
    private int color;

    public Polyline(List<Polyline> layer, PolylineOptions options) {
        this.layer = layer;
        this.points = options.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The stand-in draws no lines. */
    public void setWidth(float width) {
    }

    public void remove() {
        layer.remove(this);
    }
}
