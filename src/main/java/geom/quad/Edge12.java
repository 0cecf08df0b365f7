package geom.quad;

import geometry.Line;

/**
 * Reads the quad's vertex1 and vertex2 on every call, so later changes to the quad show through.
 */
class Edge12 extends Line {

    final Quad quad;

    Edge12(Quad quad) {
        super();
        this.quad = quad;
    }

    @Override
    public float getMinX() {
        return quad.vertex1.getX();
    }


    @Override
    public float getMaxX() {
        return quad.vertex2.getX();
    }


    @Override
    public float getMinY() {
        return quad.vertex1.getY();
    }


    @Override
    public float getMaxY() {
        return quad.vertex2.getY();
    }
}
