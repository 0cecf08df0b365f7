// Stand-in for play-services-maps' model.PolylineOptions: keeps the points and colour the app sets.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int color = 0xff000000;

    public PolylineOptions add(final LatLng point) { points.add(point); return this; }

    public PolylineOptions color(final int color) { this.color = color; return this; }

    public List<LatLng> getPoints() { return points; }

    public int getColor() { return color; }
}
