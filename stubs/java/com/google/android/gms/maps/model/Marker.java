// Stand-in for Google Maps: a marker on a map's marker layer. One info window shows at a time.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Markers share one layer list, and showInfoWindow sets this marker's flag while clearing every
 * other marker's flag in it.
 */
public final class Marker {
    private final List<Marker> layer;
    private final String id;
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(List<Marker> layer, String id, MarkerOptions options) {
        this.layer = layer;
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void remove() {
        layer.remove(this);
    }

    public void showInfoWindow() {
        for (Marker marker : layer) marker.infoWindowShown = marker == this;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
