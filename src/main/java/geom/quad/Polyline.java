/*
 * Builds a strip of quadrilaterals of a fixed width around a sequence of points, for an open or
 * closed line. Points are kept as a doubly linked list of Vertex nodes. generate walks them in
 * order, and at each corner generateSimple or generateQuad fills the end (vertex2, vertex4) of the
 * quad held in currentQuad, then opens the next quad (vertex1, vertex3) from the same point
 * objects, so neighbouring quads share corners. At corners that are too sharp, simple mode caps
 * the strip and restarts it, while quad mode inserts a node quad that resolveOverlaps later
 * reshapes. getQuads generates on demand, and addVertex after generation rebuilds only the quads
 * near the new end.
 */
package geom.quad;

import geometry.GeometryUtils;
import geometry.Line;
import geometry.LineSegment;
import geometry.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Mode and closure should be set before points are added or quads requested: setSimple refuses
 * changes after generation, and addVertex links a ring only while closed is set, which is the
 * order Builder.build follows.
 */
public class Polyline {

    /**
     * Full strip width; every edge point is placed half of it away from the centre line, so a
     * width of 2 puts each side 1 unit off the points.
     */
    private final float width;
    /**
     * Vertices in insertion order, which generate, getQuads and area index directly; the same
     * nodes are also chained through prev/next.
     */
    private final ArrayList<Vertex> vertices = new ArrayList<Vertex>();
    /**
     * Tail of the linked chain, used by addVertex to link each new point and to reject a point
     * equal to it.
     */
    private Vertex lastVertex;
    /**
     * The quad under construction: its start (vertex1, vertex3) is set and its end (vertex2,
     * vertex4) is filled by the next corner or by capLast; it stays null until generation starts.
     */
    private Quad currentQuad = null;
    private boolean simple;
    private boolean closed;
    /**
     * Set once generate finishes; from then on addVertex patches quads in place and setSimple
     * throws.
     */
    private boolean generated;


    /**
     * Negative widths throw; a width of zero is accepted.
     */
    public Polyline(final float width) {
        if (width < 0)
            throw new IllegalArgumentException("Width must be positive");
        this.width = width;
    }

    /**
     * Reshapes quads in quad mode where the strip leaving a vertex with a node quad folds back
     * over that node quad. Each vertex with both neighbours and a node quad is tested by how close
     * the next point lies to the incoming segment. Depending on that distance, on whether the next
     * vertex has its own node quad and on its turn side, corner points of this vertex's quads and
     * often the next vertex's quads are moved onto intersections or projections.
     */
    private void resolveOverlaps() {
        double dist, omega;
        Line l1;
        LineSegment l2;
        Point p;
        // Set after a case that rewrote the next vertex's quads, so that vertex is not reworked on
        // the following pass.
        boolean skipNext = false;
        for (Vertex v : this.vertices) {
            if (skipNext) {
                skipNext = false;
                continue;
            }
            // Only a vertex with a node quad and both neighbours can have this overlap.
            if (!((v.prev != null && v.next != null && v.nodeQuad != null))) {
                continue;
            }
            // l1 runs from the vertex back to the previous point and l2 runs forward to the next
            // point; their lengths pick which point is measured against which segment.
            l1 = new LineSegment(v.point, v.prev.point);
            l2 = new LineSegment(v.point, v.next.point);
            if (l2.getLength() > l1.getLength()) { // next segment is longer than the previous one
                dist = l2.distanceTo(v.prev.point);
            } else {
                // Distance of the next point from the incoming segment; with width 2, a value of
                // 1.6 passes the test below and a value of 2.5 does not.
                dist = (float) l1.distanceTo(v.next.point);
                if (dist <= this.width) { // end part of node overlaps this part, modifications required
                    // Direction of the incoming segment, used below to offset points perpendicular
                    // to it.
                    omega = GeometryUtils.bearing(v.prev.point, v.point);
                    // With width 2 this branch takes distances up to 1, where the next point lies
                    // within the strip's half width of the incoming segment.
                    if (dist <= this.width * 0.50) { // next vertex near
                        if (v.next.nodeQuad == null) { // can cut to the end quad
                            if (v.next.next == null) { // next is the last
                                // join the quads at the crossing of the out quad and the node quad edges
                                Point p2 = new LineSegment(v.outQuad.vertex4, v.outQuad.vertex2).intersect(new LineSegment(v.nodeQuad.vertex3, v.inQuad.vertex1));
                                if (p2 != null) {
                                    v.inQuad.vertex2 = p2;
                                    v.nodeQuad.vertex2 = p2;
                                    v.outQuad.vertex1 = p2;
                                    v.outQuad.vertex2 = p2;
                                }
                            } else {
                                // A next vertex without a node quad that is not the last one is
                                // only logged; its quads stay as generated.
                                Logger.getLogger("bla").info("Unhandled case");
                            }
                            continue;
                        } else { // there are more quads, it will overlap on the next quad too
                            if (v.next.isRight()) {
                                // rebuild the quads around the next vertex's node quad
                                p = new LineSegment(v.inQuad.vertex1, v.nodeQuad.vertex4).intersect(v.next.nodeQuad.getEdge12());
                                if (p == null) {
                                    continue;
                                }

                                // The in quad and node quad now end exactly on the next point, and
                                // the out quad is rerouted from the node quad's vertex4 to the
                                // next vertex's out quad start.
                                v.inQuad.vertex2 = v.next.point;
                                v.nodeQuad.vertex2 = v.next.point;

                                v.outQuad.vertex3 = v.outQuad.vertex4;
                                v.outQuad.vertex1 = v.nodeQuad.vertex4;
                                v.outQuad.vertex2 = v.next.point;
                                v.outQuad.vertex4 = v.next.outQuad.vertex1;

                                // The next vertex's node quad is rebuilt to start from this
                                // vertex's in quad, with the crossing found above as its third
                                // corner.
                                v.next.nodeQuad.vertex4 = v.next.nodeQuad.vertex2;
                                v.next.nodeQuad.vertex1 = v.inQuad.vertex1;
                                v.next.nodeQuad.vertex2 = v.inQuad.vertex2;
                                v.next.nodeQuad.vertex3 = new SimplePoint(p.getX(), p.getY());

                                // If the rebuilt node quad's first edge meets this in quad's first
                                // edge, that crossing replaces its vertex1 and the vertex point
                                // itself becomes its vertex3.
                                p = v.next.nodeQuad.getEdge12().intersect(v.inQuad.getEdge12());
                                if (p != null) {
                                    v.next.nodeQuad.vertex1 = new SimplePoint(p.getX(), p.getY());
                                    v.next.nodeQuad.vertex3 = v.point;
                                }
                            } else {
                                // cut the in quad where it crosses the next vertex's node quad
                                p = new LineSegment(v.inQuad.vertex1, v.nodeQuad.vertex4).intersect(new LineSegment(v.next.nodeQuad.vertex1, v.next.nodeQuad.vertex3));
                                if (p != null) {
                                    v.inQuad.vertex2 = new SimplePoint(p.getX(), p.getY());
                                }
                                continue;
                            }
                        }
                    } else {  // next on the boundary
                        if (v.next == null) { // v is the last vertex
                            continue;
                        }
                        // Distances above half width: the next point sits near the strip's border.
                        if (v.next.nodeQuad == null) { // next vertex has no node quad
                            if (v.next.isRight()) {
                                // Fix v regarding prev vertex: resize the inQuad to avoid overlap

                                p = GeometryUtils.project(new SimplePoint(l2.getX2(), l2.getY2()), dist - this.width * 0.5, omega - Math.PI * 0.5);
                                v.inQuad.vertex2 = new SimplePoint(p.getX(), p.getY());
                                v.nodeQuad.vertex2 = v.inQuad.vertex2;

                                // The next vertex's in quad is rebuilt from this node quad's
                                // vertex4 to where its out quad's first edge crosses this in
                                // quad's edge.
                                if (v.next.getOutQuad() != null) {
                                    // Fix next vertex regarding the current vertex
                                    LineSegment inQuadEdge = new LineSegment(v.inQuad.vertex1, v.inQuad.vertex2);
                                    p = new LineSegment(v.next.getOutQuad().vertex1, v.next.getOutQuad().vertex2).intersect(inQuadEdge);
                                    if (p != null) {
                                        Point p2 = new SimplePoint(p.getX(), p.getY());
                                        v.next.inQuad.vertex1 = v.nodeQuad.vertex4;
                                        v.next.inQuad.vertex2 = p2;
                                        v.next.inQuad.vertex3 = v.next.outQuad.vertex3;
                                        v.next.outQuad.vertex1 = p2;

                                        // A point one full width off that crossing, square to the
                                        // next out quad's 4-3 edge, is tested against the out
                                        // quad's vertex3; the sign of the orientation picks which
                                        // side gets the new corner.
                                        double fi = GeometryUtils.bearing(v.next.outQuad.vertex4, v.next.outQuad.vertex3);
                                        Point projected = GeometryUtils.project(p2, width, fi + Math.PI * 0.5);
                                        // now calculate the side:
                                        if (Line.orientation(p2.getX(), p2.getY(), projected.getX(), projected.getY(), v.next.outQuad.vertex3.getX(), v.next.outQuad.vertex3.getY()) > 0) {
                                            projected = GeometryUtils.project(v.next.outQuad.vertex3, width, fi - Math.PI * 0.5);
                                            v.next.inQuad.vertex4 = new SimplePoint(projected.getX(), projected.getY());
                                            v.next.outQuad.vertex1 = v.next.inQuad.vertex4;
                                        } else {
                                            v.next.inQuad.vertex4 = new SimplePoint(projected.getX(), projected.getY());
                                            v.next.outQuad.vertex3 = v.next.inQuad.vertex4;
                                        }
                                    }
                                }
                            } else { // next vertex is not on the right
                                if (v.next.nodeQuad == null) { // it is not connected to node
                                    if (v.next.getOutQuad() != null) {
                                        // The in quad's 1-2 edge is extended to meet the next out
                                        // quad's 3-4 edge, and that crossing becomes the new
                                        // shared end of the in quad and node quad.
                                        Line first = v.inQuad.getEdge12(), second = v.next.getOutQuad().getEdge34();
                                        p = first.intersectLine(second);
                                        if (p != null) {
                                            v.inQuad.vertex2 = new SimplePoint(p.getX(), p.getY());
                                            v.nodeQuad.vertex2 = v.inQuad.vertex2;

                                            v.outQuad.vertex1 = v.inQuad.vertex2;
                                            // The out quad's second start corner is put one full
                                            // width from the new end, opposite the incoming
                                            // direction.
                                            p = GeometryUtils.project(v.outQuad.vertex1, this.width, omega + Math.PI);
                                            v.outQuad.vertex2 = new SimplePoint(p.getX(), p.getY());
                                            v.outQuad.vertex3 = v.outQuad.vertex4;
                                            v.outQuad.vertex4 = v.nodeQuad.vertex4;
                                        }
                                        // The in quad's 3-4 edge then trims the start corners of
                                        // the next out quad where it crosses that quad's two long
                                        // edges.
                                        first = v.inQuad.getEdge34();
                                        p = first.intersect(v.next.getOutQuad().getEdge12());
                                        if (p != null) {
                                            v.next.getOutQuad().vertex1 = new SimplePoint(p.getX(), p.getY());
                                        }
                                        p = first.intersect(second);
                                        if (p != null) {
                                            v.next.getOutQuad().vertex3 = new SimplePoint(p.getX(), p.getY());
                                        }
                                    } else {
                                        Logger.getLogger("bla").info("Unhandled case");
                                    }
                                } else {
                                    // A next vertex with its own node quad in this branch is only
                                    // logged.
                                    Logger.getLogger("bla").info("case");
                                }
                            }
                            continue;
                        } else {
                            // Fix v regarding prev vertex: resize the in quad to avoid overlap
                            p = GeometryUtils.project(new SimplePoint(l2.getX2(), l2.getY2()), dist - this.width * 0.5, omega - Math.PI * 0.5);
                            v.inQuad.vertex2 = new SimplePoint(p.getX(), p.getY());
                            v.nodeQuad.vertex2 = v.inQuad.vertex2;

                            // Fix next vertex regarding the current vertex
                            p = new LineSegment(v.next.nodeQuad.vertex1, v.next.nodeQuad.vertex3).intersect(v.inQuad.getEdge12());
                            if (p != null) {
                                v.next.nodeQuad.vertex3 = v.nodeQuad.vertex4;
                                v.next.nodeQuad.vertex4 = new SimplePoint(p.getX(), p.getY());
                                v.next.nodeQuad.vertex2 = v.next.nodeQuad.vertex1;
                                v.next.nodeQuad.vertex1 = v.next.outQuad.vertex1;

                                // The out quad is rebuilt between the crossing of the next out
                                // quad's 4-3 line with this node quad's 3-4 line and a point
                                // projected from node vertex3, square to the next out quad's first
                                // edge; the next out quad then starts from these two points.
                                Point p2 = new LineSegment(v.next.outQuad.vertex4, v.next.outQuad.vertex3).intersectLine(new LineSegment(v.nodeQuad.vertex3, v.nodeQuad.vertex4));
                                if (p2 != null) {
                                    dist = new LineSegment(v.next.outQuad.vertex1, v.next.outQuad.vertex2).distanceTo(v.nodeQuad.vertex3);
                                    omega = GeometryUtils.bearing(v.next.outQuad.vertex1, v.next.outQuad.vertex2);
                                    p = GeometryUtils.project(v.nodeQuad.vertex3, dist, omega + Math.PI * 0.5);
                                    v.outQuad.vertex1 = new SimplePoint(p2.getX(), p2.getY());
                                    v.outQuad.vertex2 = new SimplePoint(p.getX(), p.getY());
                                    v.outQuad.vertex3 = v.nodeQuad.vertex4;
                                    v.outQuad.vertex4 = v.next.nodeQuad.vertex1;

                                    v.next.outQuad.vertex1 = v.outQuad.vertex2;
                                    v.next.outQuad.vertex3 = v.outQuad.vertex1;
                                }
                            }
                        }
                    }
                    // Reached only after the next vertex's quads were edited, so that vertex is
                    // skipped.
                    skipNext = true;
                }
            }
        }
    }

    /**
     * Builds all quads in one pass: it seeds the first quad, processes each interior vertex in
     * order, closes the strip at the end or wraps it back to the first vertex, and in quad mode
     * finally runs resolveOverlaps. With fewer than two vertices, or fewer than three when closed,
     * it returns without marking the polyline generated.
     */
    private void generate() {
        if (this.vertices.size() < 2) {
            return;
        }
        if (closed) {
            if (this.vertices.size() < 3) {
                return;
            }
            final Vertex first = this.vertices.get(0);
            if (first.next == null) {
                throw new IllegalStateException();
            }
            final Vertex last = this.vertices.get(this.vertices.size() - 1);
            if (simple) {
                // The first vertex of a ring gets a real corner, using the last point as its
                // predecessor, so its in quad end and out quad start are mitred like any other
                // joint.
                this.generateSimple(last.point, first, first.next.point);
            } else {
                this.generateQuad(last.point, first, first.next.point);
            }
        } else {
            // An open strip starts square to the first segment: vertex1 and vertex3 lie half the
            // width on either side of the first point, for example 1 unit each side when the width
            // is 2.
            this.currentQuad = new Quad();
            final Vertex first = this.vertices.get(0);
            if (first.next == null) {
                throw new IllegalStateException();
            }
            final double omega = GeometryUtils.bearing(first.next.point, first.point);
            final float rx = (float) (this.width * 0.5 * Math.cos(omega + Math.PI * 0.5));
            final float ry = (float) (this.width * 0.5 * Math.sin(omega + Math.PI * 0.5));
            this.currentQuad.vertex1 = new SimplePoint(first.point.getX() - rx, first.point.getY() - ry);
            this.currentQuad.vertex3 = new SimplePoint(first.point.getX() + rx, first.point.getY() + ry);
            first.outQuad = this.currentQuad;
        }

        // Only interior vertices get corners here; the ends are handled before and after, and in a
        // ring the last vertex's corner is done in the closing step.
        for (int i = 1; i < this.vertices.size() - 1; i++) {
            final Vertex v = this.vertices.get(i);
            Vertex next = v.next, prev = v.prev;
            if (prev == null) {
                throw new IllegalStateException();
            }
            if (next == null) {
                break;
            }
            if (this.simple) {
                this.generateSimple(prev.point, v, next.point);
            } else {
                this.generateQuad(prev.point, v, next.point);
            }
        }

        if (this.currentQuad != null) {
            if (this.closed) {
                final Vertex last = this.vertices.get(this.vertices.size() - 1);
                Vertex first = this.vertices.get(0);
                if (last.prev == null) {
                    throw new IllegalStateException();
                }
                if (this.simple) {
                    this.generateSimple(last.prev.point, last, first.point);
                    // In simple mode the closing quad is capped square at the first point and
                    // replaces the first vertex's in quad, which until now was the unstarted stub
                    // from the opening corner.
                    this.capLast(first.point, last.point);
                    last.outQuad = this.currentQuad;
                    first.inQuad = this.currentQuad;
                } else {
                    this.generateQuad(last.prev.point, last, first.point);
                    // In quad mode the closing quad's end is snapped onto the corner points where
                    // the first vertex's strip begins: its node quad corners chosen by turn side,
                    // or else its in quad's mitre points.
                    if (first.isLeft()) {
                        if (first.nodeQuad != null) {
                            this.currentQuad.vertex2 = first.nodeQuad.vertex2;
                            this.currentQuad.vertex4 = first.nodeQuad.vertex1;
                        } else {
                            this.currentQuad.vertex2 = first.inQuad.vertex2;
                            this.currentQuad.vertex4 = first.inQuad.vertex4;
                        }

                    } else {
                        if (first.nodeQuad != null) {
                            this.currentQuad.vertex2 = first.nodeQuad.vertex3;
                            this.currentQuad.vertex4 = first.nodeQuad.vertex4;
                        } else {
                            this.currentQuad.vertex2 = first.inQuad.vertex2;
                            this.currentQuad.vertex4 = first.inQuad.vertex4;
                        }
                    }
                    // The closing quad, which is the last vertex's out quad, stands in as the
                    // first vertex's in quad so getQuads lists it once.
                    first.inQuad = last.outQuad;
                }
            } else {
                final Vertex last = this.vertices.get(this.vertices.size() - 1);
                Vertex prev = last.prev;
                if (prev == null) {
                    throw new IllegalStateException();
                }
                // An open strip ends square to the last segment at the last point.
                this.capLast(last.point, prev.point);
                last.inQuad = last.prev.outQuad;
            }
        }
        if (!this.simple) {
            this.resolveOverlaps();
        }
        this.generated = true;
    }

    /**
     * After generation the quads already follow the chosen corner style, so the mode is locked.
     */
    public void setSimple(final boolean simple) {
        if (this.generated) {
            throw new IllegalStateException("Polyline is already generated");
        }
        this.simple = simple;
    }

    public int vertexCount() {
        return this.vertices.size();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Appends a point and links it to the chain; once quads exist it rebuilds only the corners
     * next to the new point. A null point throws IllegalArgumentException through
     * throwArgumentError.
     */
    public void addVertex(final Point vertex) {
        if (vertex == null) {
            throwArgumentError(0);
        }
        if (this.lastVertex == null) {
            this.lastVertex = new Vertex(vertex);
            this.vertices.add(this.lastVertex);
            return;
        }
        // Only a point equal to the current tail is rejected, as judged by Point.equals; the same
        // point further back is accepted.
        if (this.lastVertex.point.equals(vertex)) {
            throw new IllegalArgumentException("The vertex equals last vertex");
        } else {
            Vertex prev = this.lastVertex;
            this.lastVertex = new Vertex(vertex);
            this.lastVertex.prev = prev;
            prev.next = this.lastVertex;
            this.vertices.add(this.lastVertex);

            // In a ring the new tail is linked back to the first vertex, so every vertex keeps
            // both neighbours.
            if (this.isClosed()) {
                Vertex first = this.vertices.get(0);
                first.prev = this.lastVertex;
                this.lastVertex.next = first;
            }
        }
        if (this.generated) {
            if (this.isClosed()) {
                Vertex prev = this.lastVertex.prev,
                        first = this.vertices.get(0);
                // Before rebuilding, the quad ends that will be recomputed are cleared: the old
                // tail's corner and the first vertex's corner both change because the new point
                // now sits between them.
                prev.nodeQuad = null;
                prev.inQuad.vertex2 = null;
                prev.inQuad.vertex4 = null;
                prev.outQuad = null;
                this.lastVertex.prev = prev;
                prev.next = this.lastVertex;
                first.inQuad = null;
                first.nodeQuad = null;
                first.outQuad.vertex1 = null;
                first.outQuad.vertex3 = null;
                // Pointing currentQuad at the old tail's in quad lets the first regenerated corner
                // fill that quad's end again.
                this.currentQuad = prev.inQuad;
                // Corners are rebuilt in ring order, old tail, new tail, first and second vertex,
                // because each one fills the quad opened by the one before.
                this.generateCorner(prev.prev.point, prev, this.lastVertex.point);
                this.generateCorner(prev.point, this.lastVertex, first.point);
                this.generateCorner(this.lastVertex.point, first, first.next.point);
                this.generateCorner(first.point, first.next, first.next.next.point);
            } else {
                if (this.currentQuad == null) {
                    throw new IllegalStateException("Current quad is null");
                }
                // For an open strip, currentQuad is the capped last quad; its cap is removed, the
                // old tail gets a proper corner, and a new cap is put on the new point.
                this.currentQuad.vertex2 = null;
                this.currentQuad.vertex4 = null;
                this.generateCorner(this.lastVertex.prev.prev.point, this.lastVertex.prev, vertex);
                this.capLast(vertex, this.lastVertex.prev.point);
            }
        }
    }

    /**
     * Generates if needed, then returns a new list that follows the strip: for a ring, each
     * vertex's in quad then its node quad; for an open line, each vertex's node quad then out
     * quad, skipping the last vertex. The Quad objects are the same ones the polyline keeps
     * editing, and with fewer than two vertices an open line yields an empty list.
     */
    public List<Quad> getQuads() {
        if (!this.generated) {
            generate();
        }
        final ArrayList<Quad> quads = new ArrayList<Quad>();
        if (this.closed) {
            for (Vertex vertex : this.vertices) {
                quads.add(vertex.inQuad);
                if (vertex.nodeQuad != null) {
                    quads.add(vertex.nodeQuad);
                }
            }
        } else {
            for (int i = 0; i < this.vertices.size() - 1; i++) {
                final Vertex vertex = this.vertices.get(i);
                if (vertex.nodeQuad != null) {
                    quads.add(vertex.nodeQuad);
                }
                quads.add(vertex.outQuad);
            }
        }
        return quads;
    }

    /**
     * Fills the end of currentQuad at vertex v and opens the next quad, using mitred corners and
     * no extra node quad. The turn side of prev, v and next decides which mitre point becomes
     * vertex2 and which becomes vertex4.
     */
    private void generateSimple(Point prev, final Vertex v, final Point next) {
        if (prev == null) {
            throwArgumentError(3);
        }
        if (v == null) {
            throwArgumentError(4);
        }
        if (next == null) {
            throwArgumentError(5);
        }
        // Both bearings point at the vertex; a NaN from either leaves v's quads and currentQuad
        // untouched.
        final double alpha1 = (float) GeometryUtils.bearing(prev, v.point);
        final double alpha2 = (float) GeometryUtils.bearing(next, v.point);
        if (Double.isNaN(alpha1) || Double.isNaN(alpha2)) {
            return;
        }
        // Half the strip width, the distance each side edge keeps from the centre line.
        final float widthSq = this.width / 2;
        final double alpha = GeometryUtils.normalizeAngle(alpha1, alpha2), deltaOmega = Math.abs(alpha - alpha1);

        if (this.currentQuad == null) {
            this.currentQuad = new Quad();
        }
        v.turn = Line.orientation(prev.getX(), prev.getY(), v.point.getX(), v.point.getY(), next.getX(), next.getY());

        // Mitre length: how far along the angle alpha the corner point lies so it stays half a
        // width from the incoming edge. With width 2 and an angle difference of 30 degrees, sin is
        // 0.5 and the mitre is 2.
        final float dd = (float) Math.abs(widthSq / Math.sin(deltaOmega));
        // The cut-off 1.5 times the width is passed when the sine of the angle difference drops
        // below one third, below roughly 19.5 degrees; a mitre that long would spike out.
        if (dd > this.width * 1.5f) {
            // the corner is too sharp: cap the incoming quad and start a new one at the vertex
            this.capLast(v.point, prev);
            v.inQuad = this.currentQuad;
            this.currentQuad = new Quad();

            final double omega = GeometryUtils.bearing(next, v.point) + Math.PI * 0.5;
            final float rx = (float) (widthSq * Math.cos(omega));
            final float ry = (float) (widthSq * Math.sin(omega));
            this.currentQuad.vertex1 = new SimplePoint(v.point.getX() - rx, v.point.getY() - ry);
            this.currentQuad.vertex3 = new SimplePoint(v.point.getX() + rx, v.point.getY() + ry);
            v.outQuad = this.currentQuad;
        } else {
            final float x = (float) (dd * Math.cos(alpha)), y = (float) (dd * Math.sin(alpha));
            // A zero turn, where the three points line up, uses the same layout as a right turn.
            if (v.isLeft()) {
                this.currentQuad.vertex2 = new SimplePoint(v.point.getX() + x, v.point.getY() + y);
                this.currentQuad.vertex4 = new SimplePoint(v.point.getX() - x, v.point.getY() - y);
            } else if (v.isRight()) {
                this.currentQuad.vertex2 = new SimplePoint(v.point.getX() - x, v.point.getY() - y);
                this.currentQuad.vertex4 = new SimplePoint(v.point.getX() + x, v.point.getY() + y);
            } else {
                this.currentQuad.vertex2 = new SimplePoint((float) (v.point.getX() - x), (float) (v.point.getY() - y));
                this.currentQuad.vertex4 = new SimplePoint((float) (v.point.getX() + x), (float) (v.point.getY() + y));
            }
            v.inQuad = this.currentQuad;
            this.currentQuad = new Quad();
            v.outQuad = this.currentQuad;
            // The new quad starts on the very point objects that end the old one, so later edits
            // to one move both.
            this.currentQuad.vertex1 = v.inQuad.vertex2;
            this.currentQuad.vertex3 = v.inQuad.vertex4;
        }
    }

    /**
     * Gives the vertex point at the index, or null instead of throwing when the index is out of
     * range.
     */
    public Point getVertex(int index) {
        try {
            return this.vertices.get(index).point;
        } catch (final IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Not guarded after generation; addVertex reads this flag on every call to decide whether to
     * link the ring.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Sets currentQuad's end across the point `last`, square to the segment toward prev: with
     * width 2, vertex2 and vertex4 lie 1 unit either side.
     */
    private void capLast(final Point last, final Point prev) {
        if (last == null) {
            throwArgumentError(1);
        }
        if (prev == null) {
            throwArgumentError(2);
        }
        // Cap the last point
        final double omega2 = GeometryUtils.bearing(last, prev) + Math.PI * 0.5;
        final float rx = (float) (this.width * 0.5 * Math.cos(omega2));
        final float ry = (float) (this.width * 0.5 * Math.sin(omega2));
        this.currentQuad.vertex2 = new SimplePoint(last.getX() - rx, last.getY() - ry);
        this.currentQuad.vertex4 = new SimplePoint(last.getX() + rx, last.getY() + ry);
    }


    /**
     * Routes one corner to the generator that matches the current mode.
     */
    private void generateCorner(Point prev, final Vertex v, final Point next) {
        if (this.simple) {
            this.generateSimple(prev, v, next);
        } else {
            this.generateQuad(prev, v, next);
        }
    }

    /**
     * Quad-mode corner: fills the end of currentQuad at v and opens the next quad. At sharp
     * corners it also adds a NODE quad covering the outside of the turn, and the next quad then
     * starts from that node quad's 2 and 4 corners.
     */
    private void generateQuad(Point prev, final Vertex v, final Point next) {
        if (prev == null) {
            throwArgumentError(6);
        }
        if (v == null) {
            throwArgumentError(7);
        }
        if (next == null) {
            throwArgumentError(8);
        }

        // naming convention:
        // - left side is 3-4
        // - right side is 1-2
        double alpha1, alpha2, alpha, omega;
        float dd;

        alpha1 = (float) GeometryUtils.bearing(prev, v.point);
        alpha2 = (float) GeometryUtils.bearing(next, v.point);
        if (Double.isNaN(alpha1) || Double.isNaN(alpha2)) {
            return;
        }

        final double wd2 = this.width / 2;
        alpha = GeometryUtils.normalizeAngle(alpha1, alpha2);
        // Same mitre length as in generateSimple, for example 2 for width 2 at a 30 degree angle
        // difference.
        dd = (float) Math.abs(wd2 / Math.sin(Math.abs(alpha - alpha1)));
        final float dx = (float) (dd * Math.cos(alpha)), dy = (float) (dd * Math.sin(alpha));
        if (this.currentQuad == null) {
            this.currentQuad = new Quad();
        }
        v.turn = Line.orientation(prev.getX(), prev.getY(), v.point.getX(), v.point.getY(), next.getX(), next.getY());
        if (dd > this.width * 1.5f) {
            // the corner is too sharp: close the incoming quad and add a node quad at the vertex
            final Quad q = new Quad(Quad.Type.NODE);
            // Equal bearings mean prev and next lie in the same direction from v, so the strip
            // doubles back; the node quad here repeats one corner in vertex3 and vertex4.
            if (alpha1 == alpha2) {
                // 180 degrees turn
                omega = alpha1 - Math.PI * 0.5;
                alpha2 += Math.PI * 0.5;
                this.currentQuad.vertex2 = new SimplePoint(v.point.getX() + (float) (wd2 * Math.cos(alpha2)), v.point.getY() + (float) (wd2 * Math.sin(alpha2)));
                this.currentQuad.vertex4 = new SimplePoint(v.point.getX() + (float) (wd2 * Math.cos(omega)), v.point.getY() + (float) (wd2 * Math.sin(omega)));
                q.vertex1 = new SimplePoint(v.point.getX() + (float) (wd2 * Math.cos(alpha + Math.PI)), v.point.getY() + (float) (wd2 * Math.sin(alpha + Math.PI)));
                q.vertex2 = this.currentQuad.vertex4;
                q.vertex3 = this.currentQuad.vertex2;
                q.vertex4 = q.vertex3;
            } else if (v.isLeft()) {
                // Left turn: the inner side keeps the mitre point, the outer side ends square to
                // the incoming segment, and the node quad fans out from there to a point opposite
                // the mitre and a point square to the outgoing segment.
                omega = alpha1 - Math.PI * 0.5;
                alpha2 += Math.PI * 0.5;
                this.currentQuad.vertex2 = new SimplePoint(v.point.getX() + dx, v.point.getY() + dy);
                this.currentQuad.vertex4 = new SimplePoint(v.point.getX() + (float) (wd2 * Math.cos(omega)), v.point.getY() + (float) (wd2 * Math.sin(omega)));
                q.vertex1 = this.currentQuad.vertex4;
                q.vertex2 = this.currentQuad.vertex2;
                q.vertex3 = new SimplePoint(v.point.getX() + (float) (wd2 * Math.cos(alpha + Math.PI)), v.point.getY() + (float) (wd2 * Math.sin(alpha + Math.PI)));
                q.vertex4 = new SimplePoint(v.point.getX() + (float) (wd2 * Math.cos(alpha2)), v.point.getY() + (float) (wd2 * Math.sin(alpha2)));
            } else {
                // Right turns and straight lines mirror the left layout, with the mitre point on
                // the 3-4 side.
                omega = alpha1 + Math.PI * 0.5;
                alpha2 -= Math.PI * 0.5;
                this.currentQuad.vertex4 = new SimplePoint(v.point.getX() + dx, v.point.getY() + dy);
                this.currentQuad.vertex2 = new SimplePoint(v.point.getX() + (float) (wd2 * Math.cos(omega)), v.point.getY() + (float) (wd2 * Math.sin(omega)));
                q.vertex1 = new SimplePoint(v.point.getX() - (float) (wd2 * Math.cos(alpha)), v.point.getY() - (float) (wd2 * Math.sin(alpha)));
                q.vertex2 = new SimplePoint(v.point.getX() + (float) (wd2 * Math.cos(alpha2)), v.point.getY() + (float) (wd2 * Math.sin(alpha2)));
                q.vertex3 = this.currentQuad.vertex2;
                q.vertex4 = this.currentQuad.vertex4;
            }
            // The node quad becomes currentQuad, so the shared tail below opens the out quad from
            // its corners, not from the in quad.
            v.nodeQuad = q;
            v.inQuad = this.currentQuad;
            this.currentQuad = q;
        } else {
            if (v.isLeft()) {
                this.currentQuad.vertex2 = new SimplePoint(v.point.getX() + dx, v.point.getY() + dy);
                this.currentQuad.vertex4 = new SimplePoint(v.point.getX() - dx, v.point.getY() - dy);
            } else if (v.isRight()) {
                this.currentQuad.vertex2 = new SimplePoint(v.point.getX() - dx, v.point.getY() - dy);
                this.currentQuad.vertex4 = new SimplePoint(v.point.getX() + dx, v.point.getY() + dy);
            } else {
                this.currentQuad.vertex2 = new SimplePoint(v.point.getX() - dx, v.point.getY() - dy);
                this.currentQuad.vertex4 = new SimplePoint(v.point.getX() + dx, v.point.getY() + dy);
            }
            v.inQuad = this.currentQuad;
        }
        // Whichever quad ended at the vertex, the next quad starts on its vertex2 and vertex4
        // objects.
        final Quad previous = this.currentQuad;
        this.currentQuad = new Quad();
        v.outQuad = this.currentQuad;
        this.currentQuad.vertex1 = previous.vertex2;
        this.currentQuad.vertex3 = previous.vertex4;

    }

    /**
     * Signed area of the polygon through the vertex points, ignoring width and the closed flag, by
     * summing each x times the change in y across its neighbours, halved. For (0,0), (1,0), (1,1),
     * (0,1) the terms are 0, 0.5, 0.5 and 0, giving 1.0; the reverse order gives -1.0, and fewer
     * than three points give 0.
     */
    public double area() {
        if (this.vertices.size() < 3) {
            return 0;
        }
        double area = 0;
        // short edge coordinates
        // p1---p2
        //  \  /
        //   p
        Point p1, p2, p;
        p1 = this.vertices.get(this.vertices.size() - 1).point;
        p = this.vertices.get(0).point;
        // The neighbours wrap around: the first point's predecessor is the last point and the last
        // point's successor is the first.
        for (int i = 0; i < this.vertices.size(); i++) {
            if (this.vertices.size() - 1 == i)
                p2 = this.vertices.get(0).point;
            else
                p2 = this.vertices.get(i + 1).point;
            area += (p.getX()) / 2d * (p2.getY() - p1.getY());
            p1 = p;
            p = p2;
        }
        return area;
    }

    /**
     * Maps a numeric code to a parameter name and method name and throws IllegalArgumentException
     * with that message; 0 and any unlisted code name the vertex parameter of addVertex, and 9
     * builds a two-part message and throws IllegalStateException instead.
     */
    private static void throwArgumentError(int argumentIndex) {
        String format = argumentIndex != 9 ? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
                : "@NotNull method %s.%s must not return null";
        Object[] args = new Object[argumentIndex != 9 ? 3 : 2];
        switch (argumentIndex) {
            case 1:
                args[0] = "last";
                break;
            case 2:
                args[0] = "prev";
                break;
            case 3:
            case 6:
                args[0] = "start";
                break;
            case 4:
            case 7:
                args[0] = "node";
                break;
            case 5:
            case 8:
                args[0] = "end";
                break;
            case 9:
                args[0] = "com/example/geometry/quad/Polyline";
                break;
            default:
                args[0] = "vertex";
                break;
        }
        if (argumentIndex != 9) {
            args[1] = "com/example/geometry/quad/Polyline";
        } else {
            args[1] = "toScript";
        }
        switch (argumentIndex) {
            case 1:
            case 2:
                args[2] = "capLast";
                break;
            case 3:
            case 4:
            case 5:
                args[2] = "generateSimple";
                break;
            case 6:
            case 7:
            case 8:
                args[2] = "generateQuad";
                break;
            case 9:
                break;
            default:
                args[2] = "addVertex";
                break;
        }
        String message = String.format(format, args);
        throw argumentIndex != 9 ? new IllegalArgumentException(message) : new IllegalStateException(message);
    }


    /**
     * A point in the chain together with the quads built around it: the in quad ends at it, the
     * out quad starts from it, and the node quad, if any, covers a sharp corner.
     */
    private class Vertex {
        private Point point;
        private Vertex prev, next;
        private Quad nodeQuad;
        private Quad inQuad;
        private Quad outQuad;
        /**
         * Sign of the orientation test over prev, this point and next; zero counts as neither left
         * nor right.
         */
        private float turn;

        Vertex(final Point point) {
            if (point == null) {
                throwNullArgument(0);
            }
            this.point = point;
        }

        boolean isRight() {
            return this.turn < 0;
        }

        boolean isLeft() {
            return this.turn > 0;
        }
        public Quad getOutQuad() {
            return outQuad;
        }

        /**
         * Throws IllegalArgumentException for a null point passed to the constructor.
         */
        private static void throwNullArgument(int argumentIndex) {
            String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "point",
                    "com/example/geometry/quad/Polyline$Vertex", "<init>");
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Minimal float point used for every corner this class computes.
     */
    static class SimplePoint implements Point {
        float xCoord;
        float yCoord;

        @Override
        public float getX() {
            return xCoord;
        }

        @Override
        public float getY() {
            return yCoord;
        }

        SimplePoint(final float x, final float y) {
            this.xCoord = x;
            this.yCoord = y;
        }

        /**
         * Formats with Locale.US to three decimals, so a point prints as 1.500,-2.250 whatever the
         * default locale.
         */
        @Override
        public String toString() {
            return String.format(Locale.US, "%.3f,%.3f", this.xCoord, this.yCoord);
        }
    }

    /**
     * Collects settings and points, then produces a Polyline with them applied in a working order.
     */
    public static class Builder {
        private final float width;
        private final ArrayList<Point> points = new ArrayList<Point>();
        private boolean closed;
        private boolean simple;

        public Builder(final float width) {
            // The width is checked only when build creates the Polyline, where a negative value
            // throws.
            this.width = width;
        }

        public Builder withClosed(final boolean closed) {
            this.closed = closed;
            return this;
        }

        public Builder withSimple(final boolean simple) {
            this.simple = simple;
            return this;
        }

        /**
         * Closure and mode are set before any point is added, so ring links form as points arrive
         * and setSimple cannot hit a generated polyline; a point equal to the one before it makes
         * build throw.
         */
        public Polyline build() {
            Polyline polyline = new Polyline(this.width);
            polyline.setClosed(this.closed);
            polyline.setSimple(this.simple);
            polyline.vertices.ensureCapacity(points.size());

            for (Point p : this.points) {
                polyline.addVertex(p);
            }

            return polyline;
        }
    }
}
