package geom.quad;

import geometry.Line;

/**
 * Reads the quad's vertex3 and vertex4 on every call, so later changes to the quad show through.
 */
class Edge34 extends Line {

    final Quad quad;

    Edge34(Quad quad) {
        super();
        this.quad = quad;
    }

    @Override
    public float getMinX() {
        return quad.vertex3.getX();
    }


    @Override
    public float getMaxX() {
        return quad.vertex4.getX();
    }


    @Override
    public float getMinY() {
        return quad.vertex3.getY();
    }


    @Override
    public float getMaxY() {
        return quad.vertex4.getY();
    }
}
