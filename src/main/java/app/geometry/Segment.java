/*
 * A line segment whose endpoint coordinates are not stored in the object but read on each call
 * from a shared FloatBuffer of interleaved x,y pairs. startIndex and endIndex are float offsets of
 * each endpoint's x value, and y sits at the next offset. An int id packs the two vertex numbers,
 * and getBounds turns the four coordinates into an axis-aligned box for the spatial index.
 */
package app.geometry;

import geometry.BoundingBox;
import geometry.Line;
import spatial.index.SpatialItem;

import org.jetbrains.annotations.NotNull;

import java.nio.FloatBuffer;

/**
 * Customized segment witch provides extended id support for stored vertices
 */
public class Segment extends Line implements SpatialItem {

    private int startIndex = -1;
    private int endIndex = -1;

    private final FloatBuffer coords;

    public Segment(@NotNull FloatBuffer buffer, int startIndex, int endIndex) {
        super();
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.coords = buffer;
    }

    public Segment(@NotNull FloatBuffer buffer, int id) {
        super();
        this.coords = buffer;
        setId(id);
    }

    @NotNull
    @Override
    public BoundingBox getBounds() {
        final BoundingBox box = new BoundingBox();
        final float x1 = getX1();
        final float y1 = getY1();
        final float x2 = getX2();
        final float y2 = getY2();

        // Each axis is ordered so min never exceeds max whatever the segment's direction, e.g.
        // x1=5, x2=2 gives minX=2, maxX=5.
        if (x1 < x2) {
            box.minX = x1;
            box.maxX = x2;
        } else {
            box.minX = x2;
            box.maxX = x1;
        }
        if (y1 < y2) {
            box.minY = y1;
            box.maxY = y2;
        } else {
            box.minY = y2;
            box.maxY = y1;
        }
        return box;
    }

    public void setStartIndex(int id) {
        startIndex = id;
    }

    public void setEndIndex(int id) {
        endIndex = id;
    }

    /**
     * High 16 bits give the start vertex, low 16 bits the end vertex, each doubled into a float
     * offset, e.g. id 0x00030005 gives startIndex 6 and endIndex 10, so getY1 reads coords[7].
     */
    public void setId(int id) {
        startIndex = ((id >> 16) & 0xffff) * 2;
        endIndex = (id & 0xffff) * 2;
    }

    @Override
    public float getX1() {
        return coords.get(startIndex);
    }

    @Override
    public float getX2() {
        return coords.get(endIndex);
    }

    @Override
    public float getY1() {
        return coords.get(startIndex + 1);
    }

    @Override
    public float getY2() {
        return coords.get(endIndex + 1);
    }

    @Override
    public int getId() {
        // Reverses setId: offsets 6 and 10 halve to 3 and 5 and pack back to 0x00030005; vertex
        // numbers above 65535 lose their high bits.
        return (0xffff & (startIndex / 2)) << 16 | (0xffff & (endIndex / 2));
    }

    @NotNull
    @Override
    public String toString() {
        if (coords == null) {
            return super.toString();
        }
        return String.format("%d %d %f %f %f %f", startIndex, endIndex, getX1(), getY1(), getX2(), getY2());
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
