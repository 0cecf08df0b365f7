package geom.quad;

import geometry.BoundingBox;
import geometry.Line;
import geometry.Point;
import app.lib.geometry.model.shape.Shape;
import org.jetbrains.annotations.NotNull;

public class Quad implements Shape {

    /**
     * Package-private so the edge views in this package read them directly; each vertex is null
     * until set.
     */
    Point vertex1;
    Point vertex2;
    Point vertex3;
    Point vertex4;

    /**
     * SEGMENT when built with the no-argument constructor.
     */
    Type type;


    /**
     * Constructs a quad of specified type
     * @param type quad type, one of {@link Type#NODE} or
     * {@link Type#SEGMENT}
     */
    public Quad(@NotNull Type type) {
        this.type = type;
    }

    public Quad() {
        this(Type.SEGMENT);
    }

    @NotNull
    public BoundingBox toBoundingBox() {
        // All four vertices are required; the box starts at vertex1 and grows to include the other
        // three.
        if (vertex1 == null || vertex2 == null || vertex3 == null || vertex4 == null)
            throw new IllegalStateException();

        BoundingBox boundingBox = new BoundingBox(vertex1.getX(), vertex1.getY());
        boundingBox.include(vertex2);
        boundingBox.include(vertex3);
        boundingBox.include(vertex4);

        return boundingBox;
    }


    /**
     * Returns first point of a quad.
     *
     * @return first quad's point or {@code null} if this point is not set
     * yet
     */
    public Point getVertex1() {
        return vertex1;
    }

    /**
     * Returns the last point of a quad.
     *
     * @return last quad's point or {@code null} if this point is not set
     * yet
     */
    public Point getVertex4() {
        return vertex4;
    }

    /**
     * Returns first two points of a quad as {@link Line} shape.
     *
     * @return first two points as {@link Line}
     * @throws IllegalStateException if these points are not set
     */
    @NotNull
    public Line getEdge12() {
        // Checked only when the edge is created; the edge reads the vertices again on every later
        // call.
        if (vertex1 == null || vertex2 == null) throw new IllegalStateException();
        else {
            return new Edge12(this);
        }
    }

    public Point getVertex2() {
        return vertex2;
    }

    public Point getVertex3() {
        return vertex3;
    }


    /**
     * Returns last two points of a quad as {@link Line} shape.
     *
     * @return last two points as {@link Line} shape
     * @throws IllegalStateException if these points are not set
     */
    @NotNull
    public Line getEdge34() {
        // Checked only when the edge is created; the edge reads the vertices again on every later
        // call.
        if (vertex3 == null || vertex4 == null) throw new IllegalStateException();
        else {
            return new Edge34(this);
        }
    }

    @Override
    public String toString() {
        // Unset vertices print as "null".
        return "Quad " + type + "{" +
                vertex1 + " " +
                vertex2 + " " +
                vertex3 + " " +
                vertex4 +
                '}';
    }

    /**
     * Specifies quad types.
     */
    public enum Type {
        SEGMENT,
        NODE
    }

}
