/*
 * Writes point, line and polygon records into DrawingCache files, builds a quad tree or R-tree
 * over them, and reads them back through DrawingCacheReader. writeGrid lays out a 10 by 10 grid,
 * and writePolygon writes one polygon record together with its ring-edge segment index. The tests
 * then check stored coordinates, bounds, box queries and point-in-polygon results. Records are
 * built byte by byte, with little-endian header fields and native-order vertices.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.geometry.Segment;
import drawing.feature.AbstractFeature.FeatureType;
import drawing.feature.LinearFeature;
import drawing.feature.PointFeature;
import drawing.feature.PolygonFeature;
import geo.drawing.CoordinateSystem;
import geometry.BoundingBox;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import spatial.index.TreeType;
import spatial.index.qtree.QTreeWriter;

public class DrawingCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // header fields little-endian, vertex floats in native order, as the feature classes read them
    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void putVertices(ByteBuffer b, float... v) {
        // Only the vertex floats use native order, and the order is set back afterwards so that
        // ints written after the vertices stay little-endian.
        b.order(ByteOrder.nativeOrder());
        for (float f : v) b.putFloat(f);
        b.order(ByteOrder.LITTLE_ENDIAN);
    }

    private static CacheEntryWriter bytes(ByteBuffer b) {
        // Scale, precision and mode are ignored, and the flip just before the write sends
        // everything put so far to the channel.
        return (channel, scale, precision, mode) -> {
            b.flip();
            channel.write(b);
        };
    }

    private static Set<Integer> ids(List<IntBuffer> found) {
        Set<Integer> ids = new HashSet<>();
        // Reading by absolute index up to capacity means the buffer's position and limit play no
        // part.
        for (IntBuffer b : found)
            for (int i = 0; i < b.capacity(); i++) ids.add(b.get(i));
        return ids;
    }

    // 10 x 10 grid, cell (i, j) at 10i+5, 10j+5 has id 10i+j+1
    private DrawingCacheReader writeGrid(FeatureType type, TreeType tree) throws Exception {
        String path = tmp.getRoot() + "/" + type;
        DrawingCache cache = new DrawingCache(path, type, 100, tree);
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                float x = 10 * i + 5, y = 10 * j + 5;
                ByteBuffer b;
                if (type == FeatureType.POINT) {
                    b = buffer(8);
                    putVertices(b, x, y);
                } else {
                    // A line record is 44 bytes: four box floats (16), two ints (8), four vertex
                    // floats (16) and a closing int (4). For cell (9, 9) the line runs from (95,
                    // 95) to (96, 96).
                    b = buffer(44);
                    b.putFloat(x).putFloat(y).putFloat(x + 1).putFloat(y + 1).putInt(2).putInt(1);
                    putVertices(b, x, y, x + 1, y + 1);
                    b.putInt(0);
                }
                cache.writeCacheData(10 * i + j + 1, bytes(b), 1, 0.01, CoordinateSystem.NE);
            }
        }
        cache.createSpatialTree(new BoundingBox(0, 0, 100, 100), null);
        cache.close();
        return new DrawingCacheReader(path);
    }

    @Test
    public void pointsInQuadTree() throws Exception {
        DrawingCacheReader reader = writeGrid(FeatureType.POINT, TreeType.QTREE);
        assertEquals(FeatureType.POINT, reader.getType());
        assertEquals(100, reader.getFeatureCount());
        // Id 34 is cell (3, 3), whose point is at (35, 35).
        assertEquals(35f, new PointFeature(reader.getFeatureBuffer(34), 34).getCoordinates().get(0), 0f);
        // The box (33, 43)-(37, 47) holds the point of id 35, which is cell (3, 4) at (35, 45).
        // Ids 1 and 100 sit at the opposite corners of the grid.
        Set<Integer> found = ids(reader.getFeatures(new BoundingBox(33, 43, 37, 47)));
        assertTrue(found.contains(35));
        assertFalse(found.contains(1));
        assertFalse(found.contains(100));
        reader.close();
    }

    @Test
    public void linesInSplitRTree() throws Exception {
        DrawingCacheReader reader = writeGrid(FeatureType.LINEAR, TreeType.RTREE);
        assertEquals(FeatureType.LINEAR, reader.getType());
        BoundingBox bounds = reader.getBounds();
        // The bounds cover the line ends, from the first line's start at x = 5 to the last line's
        // end at y = 96.
        assertEquals(5f, bounds.minX, 0f);
        assertEquals(96f, bounds.maxY, 0f);
        LinearFeature line = new LinearFeature(reader.getFeatureBuffer(100), 100);
        assertEquals(96f, line.getVertices().get(3), 0f);
        // leaves hold at most 4 ids, so a small box misses the far ones
        Set<Integer> found = ids(reader.getFeatures(new BoundingBox(44, 54, 47, 57)));
        // Id 46 is cell (4, 5), and its line from (45, 55) to (46, 56) lies inside the query box.
        assertTrue(found.contains(46));
        assertFalse(found.contains(1));
        assertFalse(found.contains(100));
        reader.close();
    }

    @Test
    public void polygonWithHole() throws Exception {
        PolygonFeature polygon = writePolygon(new float[]{0, 0, 10, 0, 10, 10, 0, 10, 4, 4, 6, 4, 6, 6, 4, 6}, 4);
        // The outer square spans 0..10 and the hole spans 4..6, starting at vertex 4, so (2, 5)
        // lies between them.
        assertTrue(polygon.containsPoint(2, 5));
        assertFalse(polygon.containsPoint(5, 5));   // in the hole
        assertFalse(polygon.containsPoint(15, 5));
    }

    @Test
    public void rayThroughAVertex() throws Exception {
        // a diamond: the ray from a point at the height of the right vertex passes through that vertex
        PolygonFeature polygon = writePolygon(new float[]{0, 5, 5, 0, 10, 5, 5, 10}, 4);
        assertTrue(polygon.containsPoint(2, 5));
        assertFalse(polygon.containsPoint(-2, 5));
    }

    @Test
    public void rayThroughTheEndsOfARing() throws Exception {
        // the ray from (2,5) passes through the outer ring's first vertex (10,5)
        assertTrue(writePolygon(new float[]{10, 5, 5, 10, 0, 5, 5, 0}, 4).containsPoint(2, 5));
        // the ray from (1,5) passes through the hole's last vertex (3,5), whose next edge wraps
        assertTrue(writePolygon(new float[]{0, 0, 10, 0, 10, 10, 0, 10, 5, 3, 7, 5, 5, 7, 3, 5}, 4).containsPoint(1, 5));
        // and here through the hole's first vertex (3,5), whose previous edge wraps
        assertTrue(writePolygon(new float[]{0, 0, 10, 0, 10, 10, 0, 10, 3, 5, 5, 3, 7, 5, 5, 7}, 4).containsPoint(1, 5));
    }

    /** One polygon with an outer ring and, where holeStart is inside the vertex list, a hole. */
    private PolygonFeature writePolygon(float[] v, int holeStart) throws Exception {
        int n = v.length / 2;
        String path = tmp.newFolder() + "/polygon" + n;
        DrawingCache cache = new DrawingCache(path, FeatureType.POLYGON, 1, TreeType.QTREE);
        cache.writeCacheData(1, (channel, scale, precision, mode) -> {
            boolean hole = holeStart < n;
            // The record is a 28-byte header (box floats and three ints), then the vertex floats,
            // then the ring starts and two zero counts (16 bytes with a hole, 12 without). For the
            // square with a hole, n is 8 and the size is 28 + 64 + 16 = 108.
            ByteBuffer b = buffer(28 + 4 * v.length + (hole ? 16 : 12));
            b.putFloat(-1).putFloat(-1).putFloat(11).putFloat(11).putInt(n).putInt(0).putInt(hole ? 2 : 1);
            putVertices(b, v);
            b.putInt(0);             // ring starts
            if (hole) b.putInt(holeStart);
            b.putInt(0).putInt(0);   // no triangle strips, no strip indices
            b.flip();
            channel.write(b);
            // segment index: every ring edge, id (start << 16) | end
            QTreeWriter segments = new QTreeWriter(8, new BoundingBox(-1, -1, 11, 11));
            // Walks [0, holeStart) and then [holeStart, n). When holeStart equals n, start jumps
            // straight to n and only one ring is indexed.
            for (int start = 0; start < n; start = start == 0 ? holeStart : n) {
                int end = start == 0 ? holeStart : n;
                // Each edge joins vertex i to the next vertex of its ring, and the last vertex
                // wraps back to the ring start. For a hole at vertices 4..7 the last edge id is (7
                // << 16) | 4.
                for (int i = start; i < end; i++)
                    segments.add(new Segment(FloatBuffer.wrap(v), i << 16 | (i + 1 < end ? i + 1 : start)));
            }
            segments.write(channel);
        }, 1, 0.01, CoordinateSystem.NE);
        cache.createSpatialTree(new BoundingBox(-1, -1, 11, 11), null);
        cache.close();

        DrawingCacheReader reader = new DrawingCacheReader(path);
        // The stored box is (-1, -1)-(11, 11), so this query finds feature 1 even for the diamond,
        // whose outline does not reach (1, 1)-(2, 2).
        assertEquals(Set.of(1), ids(reader.getFeatures(new BoundingBox(1, 1, 2, 2))));
        return new PolygonFeature(reader.getFeatureBuffer(1), 1);
    }
}
