package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoundingBoxTest {
    private static void assertBox(BoundingBox b, float minX, float minY, float maxX, float maxY) {
        assertEquals(minX, b.minX, 0f);
        assertEquals(minY, b.minY, 0f);
        assertEquals(maxX, b.maxX, 0f);
        assertEquals(maxY, b.maxY, 0f);
    }

    @Test
    public void intersectEdges() {
        BoundingBox a = new BoundingBox(0, 0, 1, 1);
        // shared edge: a zero-width box, and the boxes count as intersecting
        assertBox(a.intersect(new BoundingBox(1, 0, 2, 1), false), 1, 0, 1, 1);
        assertTrue(a.intersects(new BoundingBox(1, 0, 2, 1), false));
        // apart on one axis only
        assertNull(a.intersect(new BoundingBox(0.5, 1.5, 2, 3), false));
        assertFalse(a.intersects(new BoundingBox(0.5, 1.5, 2, 3), false));
        // strict: a box strictly inside gives nothing, unstrict gives the inner box
        BoundingBox inner = new BoundingBox(0.25, 0.25, 0.75, 0.75);
        assertNull(a.intersect(inner, true));
        assertBox(a.intersect(inner, false), 0.25f, 0.25f, 0.75f, 0.75f);
        // an equal box is not strictly contained
        assertBox(a.intersect(new BoundingBox(a), true), 0, 0, 1, 1);
    }
}
