/*
 * Builds a quadtree index over 17 boxes with QTreeWriter, writes it to a temporary file through a
 * FileChannel, and reads the bytes back with QTreeReader. The two searches must each return every
 * box that meets the query, including a long box that spans several children of the tree.
 */
package spatial.index.qtree;

import static org.junit.Assert.assertTrue;

import geometry.BoundingBox;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import spatial.index.SpatialItem;

public class QTreeWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps fixed bounds and an id as a SpatialItem.
     */
    private static SpatialItem item(int id, float minX, float minY, float maxX, float maxY) {
        BoundingBox box = new BoundingBox(minX, minY, maxX, maxY);
        return new SpatialItem() {
            @Override public BoundingBox getBounds() { return box; }
            @Override public int getId() { return id; }
        };
    }

    /**
     * Flattens the result buffers into a sorted id set, reading each buffer by absolute index up
     * to its capacity; a null result gives an empty set.
     */
    private static Set<Integer> ids(List<IntBuffer> found) {
        Set<Integer> ids = new TreeSet<>();
        if (found != null)
            for (IntBuffer b : found)
                for (int i = 0; i < b.capacity(); i++) ids.add(b.get(i));
        return ids;
    }

    @Test
    public void anObjectAcrossChildrenIsFoundOutsideTheFirstChild() throws Exception {
        List<SpatialItem> items = new ArrayList<>();
        // Items 1 to 12 are 2-by-2 boxes on a 10-unit grid, with four columns at x 0, 10, 20, 30
        // and three rows at y 0, 10, 20; item 6 is at 10..12 by 10..12 and item 7 at 20..22 by
        // 10..12.
        for (int j = 0; j < 3; j++)
            for (int i = 0; i < 4; i++)
                items.add(item(4 * j + i + 1, 10 * i, 10 * j, 10 * i + 2, 10 * j + 2));
        // Items 13 to 16 are half-unit boxes at x 41, 42, 43 and 44, all at y 11..11.5.
        for (int i = 0; i < 4; i++)
            items.add(item(13 + i, 41 + i, 11, 41.5f + i, 11.5f));
        // Item 17 runs from x 40 to 70 at y 10 to 12, across the small items and well east of
        // them.
        items.add(item(17, 40, 10, 70, 12));
        // The index covers the square from 0 to 100 on both axes.
        QTreeWriter writer = new QTreeWriter(100, new BoundingBox(0, 0, 100, 100));
        writer.addAll(items);
        File file = tmp.newFile();
        try (FileChannel channel = new RandomAccessFile(file, "rw").getChannel()) {
            writer.write(channel);
        }
        QTreeReader reader = new QTreeReader(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));

        // the index gives candidates: every box that meets the query must be among them
        assertTrue(ids(reader.search(new BoundingBox(65, 5, 68, 15))).contains(17));
        // This query overlaps item 6 at x 10..12 and item 7 at x 20..22.
        assertTrue(ids(reader.search(new BoundingBox(9, 9, 23, 13))).containsAll(Set.of(6, 7)));
    }
}
