/* Stand-in for the Google Maps model class MarkerOptions: a marker's position, texts and icon. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    MarkerOptions copy() {
        return new MarkerOptions().position(position).title(title).snippet(snippet).icon(icon);
    }

    /**
     * Package-private here, unlike the real class's public getters, so app code cannot call it.
     */
    LatLng getPosition() {
        return position;
    }

    String getTitle() {
        return title;
    }

    String getSnippet() {
        return snippet;
    }
}
