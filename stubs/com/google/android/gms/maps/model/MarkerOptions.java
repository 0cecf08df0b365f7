// Stand-in for play-services-maps' model.MarkerOptions: keeps the marker settings the app sets.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private boolean visible = true;
    private boolean flat;

    public MarkerOptions position(final LatLng latLng) { position = latLng; return this; }

    public MarkerOptions title(final String title) { this.title = title; return this; }

    public MarkerOptions icon(final BitmapDescriptor icon) { this.icon = icon; return this; }

    public MarkerOptions anchor(final float u, final float v) { anchorU = u; anchorV = v; return this; }

    public MarkerOptions visible(final boolean visible) { this.visible = visible; return this; }

    public MarkerOptions flat(final boolean flat) { this.flat = flat; return this; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public BitmapDescriptor getIcon() { return icon; }

    public float getAnchorU() { return anchorU; }

    public float getAnchorV() { return anchorV; }

    public boolean isVisible() { return visible; }

    public boolean isFlat() { return flat; }
}
