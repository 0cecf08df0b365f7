// Stand-in for play-services-maps' model.MarkerOptions: keeps the position, title and icon the app sets.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(final LatLng latLng) { position = latLng; return this; }

    public MarkerOptions title(final String title) { this.title = title; return this; }

    public MarkerOptions icon(final BitmapDescriptor icon) { this.icon = icon; return this; }

    /**
     * Ignored here, unlike play-services-maps, which keeps anchor, visibility and flatness in the
     * options.
     */
    public MarkerOptions anchor(final float u, final float v) { return this; }

    public MarkerOptions visible(final boolean visible) { return this; }

    public MarkerOptions flat(final boolean flat) { return this; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public BitmapDescriptor getIcon() { return icon; }
}
