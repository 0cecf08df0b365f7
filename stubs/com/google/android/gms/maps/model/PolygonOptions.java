// Stand-in for play-services-maps' model.PolygonOptions: keeps the outline and colours the app sets.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int fillColor = 0;
    private int strokeColor = 0xff000000;

    public PolygonOptions add(final LatLng point) { points.add(point); return this; }

    /**
     * Holes and stroke width are ignored here, while play-services-maps keeps both in the options.
     */
    public PolygonOptions addHole(final Iterable<LatLng> hole) { return this; }

    public PolygonOptions fillColor(final int color) { fillColor = color; return this; }

    public PolygonOptions strokeColor(final int color) { strokeColor = color; return this; }

    public PolygonOptions strokeWidth(final float width) { return this; }

    public List<LatLng> getPoints() { return points; }

    public int getFillColor() { return fillColor; }

    public int getStrokeColor() { return strokeColor; }
}
