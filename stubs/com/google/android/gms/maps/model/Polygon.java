/* Stand-in for the Google Maps model class Polygon: a copy of the options it was added with; remove() takes it off the map. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final PolygonOptions options;
    private final List<Polygon> onMap;

    public Polygon(PolygonOptions options, List<Polygon> onMap) {
        this.options = options.copy();
        this.onMap = onMap;
    }

    public void remove() {
        onMap.remove(this);
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }
}
