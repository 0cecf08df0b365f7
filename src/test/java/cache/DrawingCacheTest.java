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
        b.order(ByteOrder.nativeOrder());
        for (float f : v) b.putFloat(f);
        b.order(ByteOrder.LITTLE_ENDIAN);
    }

    private static CacheEntryWriter bytes(ByteBuffer b) {
        return (channel, scale, precision, mode) -> {
            b.flip();
            channel.write(b);
        };
    }

    private static Set<Integer> ids(List<IntBuffer> found) {
        Set<Integer> ids = new HashSet<>();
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
        assertEquals(35f, new PointFeature(reader.getFeatureBuffer(34), 34).getCoordinates().get(0), 0f);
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
        assertEquals(5f, bounds.minX, 0f);
        assertEquals(96f, bounds.maxY, 0f);
        LinearFeature line = new LinearFeature(reader.getFeatureBuffer(100), 100);
        assertEquals(96f, line.getVertices().get(3), 0f);
        // leaves hold at most 4 ids, so a small box misses the far ones
        Set<Integer> found = ids(reader.getFeatures(new BoundingBox(44, 54, 47, 57)));
        assertTrue(found.contains(46));
        assertFalse(found.contains(1));
        assertFalse(found.contains(100));
        reader.close();
    }

    @Test
    public void polygonWithHole() throws Exception {
        final float[] v = {0, 0, 10, 0, 10, 10, 0, 10, 4, 4, 6, 4, 6, 6, 4, 6};
        String path = tmp.getRoot() + "/polygon";
        DrawingCache cache = new DrawingCache(path, FeatureType.POLYGON, 1, TreeType.QTREE);
        cache.writeCacheData(1, (channel, scale, precision, mode) -> {
            ByteBuffer b = buffer(28 + 4 * v.length + 16);
            b.putFloat(0).putFloat(0).putFloat(10).putFloat(10).putInt(8).putInt(0).putInt(2);
            putVertices(b, v);
            b.putInt(0).putInt(4);   // ring starts
            b.putInt(0).putInt(0);   // no triangle strips, no strip indices
            b.flip();
            channel.write(b);
            // segment index: every ring edge, id (start << 16) | end
            QTreeWriter segments = new QTreeWriter(8, new BoundingBox(0, 0, 10, 10));
            int[] edges = {0, 1, 1, 2, 2, 3, 3, 0, 4, 5, 5, 6, 6, 7, 7, 4};
            for (int i = 0; i < edges.length; i += 2)
                segments.add(new Segment(FloatBuffer.wrap(v), edges[i] << 16 | edges[i + 1]));
            segments.write(channel);
        }, 1, 0.01, CoordinateSystem.NE);
        cache.createSpatialTree(new BoundingBox(0, 0, 10, 10), null);
        cache.close();

        DrawingCacheReader reader = new DrawingCacheReader(path);
        assertEquals(Set.of(1), ids(reader.getFeatures(new BoundingBox(1, 1, 2, 2))));
        PolygonFeature polygon = new PolygonFeature(reader.getFeatureBuffer(1), 1);
        assertTrue(polygon.containsPoint(2, 5));
        assertFalse(polygon.containsPoint(5, 5));   // in the hole
        assertFalse(polygon.containsPoint(15, 5));
        reader.close();
    }
}
