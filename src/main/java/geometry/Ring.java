/*
 * Holds an ordered point list and a bounding box that start empty; they are protected, so
 * subclasses fill them while this class only reads them.
 */
package geometry;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class Ring {

    protected ArrayList<Point> segments = new ArrayList<Point>();
    protected BoundingBox boundingBox = new BoundingBox();

    @NotNull
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    @NotNull
    public Point getSegment(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        final Point segment = segments.get(position);

        return segment;
    }
}
