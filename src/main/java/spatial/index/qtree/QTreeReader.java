/*
 * Answers box queries against a quadtree serialized by QTreeWriter into a little-endian byte
 * buffer. search checks the root bounds at offset 4. Then searchNode walks nodes depth-first from
 * offset 0, adding an int view of each intersecting node's ids and using each node's byte-size
 * field to skip subtrees that miss the box. Only readBounds sets little-endian order, so getBounds
 * must run before searchNode reads any ints.
 */
package spatial.index.qtree;

import geometry.BoundingBox;
import org.jetbrains.annotations.NotNull;
import spatial.index.SpatialIndex;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class QTreeReader implements SpatialIndex {
    private final ByteBuffer buffer;

    public QTreeReader(@NotNull ByteBuffer data) {
        buffer = data;
    }

    private BoundingBox readBounds(int position) {
        try {
            BoundingBox bounds = new BoundingBox();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            bounds.minX = buffer.getFloat(position);
            bounds.minY = buffer.getFloat(position + 4);
            bounds.maxX = buffer.getFloat(position + 8);
            bounds.maxY = buffer.getFloat(position + 12);
            return bounds;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public BoundingBox getBounds() {
        return readBounds(4);
    }

    @Override
    public List<IntBuffer> search(@NotNull BoundingBox box) {
        // Null, not an empty list, means the root bounds are unreadable or do not touch the box.
        if (getBounds() == null)
            return null;
        if (!getBounds().intersects(box, false))
            return null;
        ArrayList<IntBuffer> result = new ArrayList<>();
        searchNode(0, box, result);
        return result;
    }

    private int searchNode(int sector, @NotNull BoundingBox searchArea, @NotNull ArrayList<IntBuffer> sectors) {
        int nodeSize = buffer.getInt(sector);
        if (nodeSize == 0)
            return 0;
        BoundingBox bb = readBounds(sector + 4);
        int dataCount = buffer.getInt(sector + 20);
        if (bb == null || !searchArea.intersects(bb, false))
            return nodeSize;
        int offset = 24;
        if (dataCount > 0) {
            offset = 24 + dataCount * 4;
            // The duplicate gets explicit little-endian order, and its int view spans exactly the
            // ids of this node.
            ByteBuffer objects = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) objects).limit(sector + offset);
            ((Buffer) objects).position(sector + 24);
            sectors.add(objects.asIntBuffer());
        }
        int childCount = buffer.getInt(sector + offset);
        offset += 4;

        for (int i = 0; i < childCount; i++) {
            // Each child returns the bytes it spans, so offset advances to the next sibling; a
            // node with 2 ids and no children ends at offset 36.
            offset += searchNode(sector + offset, searchArea, sectors);
        }
        return offset;
    }
}
