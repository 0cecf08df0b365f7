/*
 * Live view of a quad's first edge: each getter reads vertex 1 or 2 at call time, so later vertex
 * changes show through.
 */
package geom.quad;

import geometry.Line;

class Edge12 extends Line {

    final Quad quad;

    Edge12(Quad quad) {
        super();
        this.quad = quad;
    }

    @Override
    public float getX1() {
        return quad.vertex1.getX();
    }


    @Override
    public float getX2() {
        return quad.vertex2.getX();
    }


    @Override
    public float getY1() {
        return quad.vertex1.getY();
    }


    @Override
    public float getY2() {
        return quad.vertex2.getY();
    }
}
