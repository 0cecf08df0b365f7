/*
 * Live view of a quad's last edge: each getter reads vertex 3 or 4 at call time, so later vertex
 * changes show through.
 */
package geom.quad;

import geometry.Line;

class Edge34 extends Line {

    final Quad quad;

    Edge34(Quad quad) {
        super();
        this.quad = quad;
    }

    @Override
    public float getX1() {
        return quad.vertex3.getX();
    }


    @Override
    public float getX2() {
        return quad.vertex4.getX();
    }


    @Override
    public float getY1() {
        return quad.vertex3.getY();
    }


    @Override
    public float getY2() {
        return quad.vertex4.getY();
    }
}
