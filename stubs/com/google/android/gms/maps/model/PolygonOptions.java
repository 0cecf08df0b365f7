// Stand-in for play-services-maps' model.PolygonOptions: keeps the outline, holes and colours the app sets.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private final List<List<LatLng>> holes = new ArrayList<>();
    private int fillColor = 0;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10;

    public PolygonOptions add(final LatLng point) { points.add(point); return this; }

    /** The hole's points are copied now, as the iterable may reuse its buffers later. */
    public PolygonOptions addHole(final Iterable<LatLng> hole) {
        final List<LatLng> copy = new ArrayList<>();
        for (final LatLng point : hole) {
            copy.add(point);
        }
        holes.add(copy);
        return this;
    }

    public PolygonOptions fillColor(final int color) { fillColor = color; return this; }

    public PolygonOptions strokeColor(final int color) { strokeColor = color; return this; }

    public PolygonOptions strokeWidth(final float width) { strokeWidth = width; return this; }

    public List<LatLng> getPoints() { return points; }

    public List<List<LatLng>> getHoles() { return holes; }

    public int getFillColor() { return fillColor; }

    public int getStrokeColor() { return strokeColor; }

    public float getStrokeWidth() { return strokeWidth; }
}
