/* Stand-in for the Google Maps model class PolygonOptions: the outline and style of a polygon. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private float strokeWidth = 10;
    private int strokeColor = 0xff000000;
    private boolean geodesic;

    /**
     * The only way to add points here. The real class also has add(LatLng...) and addHole.
     */
    public PolygonOptions addAll(Iterable<LatLng> added) {
        for (LatLng p : added) points.add(p);
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    PolygonOptions copy() {
        return new PolygonOptions().addAll(points).strokeWidth(strokeWidth).strokeColor(strokeColor).geodesic(geodesic);
    }
}
