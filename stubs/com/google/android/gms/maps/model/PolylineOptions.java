/* Stand-in for the Google Maps model class PolylineOptions: the points and style of a line. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width = 10;
    private int color = 0xff000000;
    private boolean geodesic;

    public PolylineOptions add(LatLng... added) {
        for (LatLng p : added) points.add(p);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> added) {
        for (LatLng p : added) points.add(p);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /** The live list: changes to it change these options. */
    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    /**
     * Not in the public Maps class: it gives each Polyline its own points list, so later add calls
     * here leave a drawn line unchanged.
     */
    PolylineOptions copy() {
        return new PolylineOptions().addAll(points).width(width).color(color).geodesic(geodesic);
    }
}
