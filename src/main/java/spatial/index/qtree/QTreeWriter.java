/*
 * Builds an in-memory quadtree of item ids and serializes it in the node layout described below.
 * The constructor derives a depth cap from maxObjects. add and addAll push each item down from the
 * root through TreeNode.insert, which creates four overlapping children on demand. write prunes
 * the tree, maps the sized region of the channel at its current position, and has TreeNode.write
 * emit each node before its children.
 */
package spatial.index.qtree;

import geometry.BoundingBox;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import spatial.index.IndexWriter;
import spatial.index.SpatialItem;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

/*
    qtree size
    root boundingbox: 4*float
    objectCount:      int
    objects:          object ids
    childCount:       int
    children[]        child nodes, same layout
 */
public class QTreeWriter implements IndexWriter {
    private final static Logger logger = Logger.getLogger("QTreeWriter");
    /**
     * Depth cap handed to insert as a countdown; it is always between 1 and 8.
     */
    private final int depth;
    private final TreeNode root;

    public QTreeWriter(int maxObjects, @NotNull BoundingBox rootBox) {
        if (maxObjects < 1) {
            throw new InvalidParameterException("capacity must be > 0.");
        }
        // Depth grows by one for each doubling of k while 4k is below maxObjects: 100 runs k
        // through 1, 2, 4, 8, 16 for depth 5, while 1 to 4 give 0, which is raised to 1.
        int d = 0;
        for (int k = 1; k * 4 < maxObjects; k *= 2) {
            d++;
        }
        if (d > 8) d = 8;
        if (d < 1) d = 1;
        depth = d;
        root = new TreeNode(rootBox);
    }

    @Override
    public void add(@NotNull SpatialItem object) {
        root.insert(object, depth);
    }

    @Override
    @SneakyThrows
    public void write(@NotNull FileChannel channel) {
        // Pruning first keeps serializedSize and write working on the same final tree.
        root.prune();
        int sizeLength = root.serializedSize() + 4 * root.items.size();
        int size = 4 + sizeLength;
        long offset = channel.position();
        // Buffer positions are relative to the mapped start, so position 0 is the root's size
        // field.
        MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_WRITE, channel.position(), size);
        ((Buffer) buf.order(ByteOrder.LITTLE_ENDIAN)).position(0);
        root.write(buf);
        channel.position((long) size + offset);

    }

    @Override
    public void addAll(@NotNull Collection<SpatialItem> objects) {
        for (SpatialItem object : objects) {
            add(object);
        }
    }

    /**
     * Node whose first childCount slots of children are in use and whose items hold the ids of
     * objects kept at this level.
     */
    private class TreeNode {
        private BoundingBox bounds;
        private TreeNode[] children;
        private int childCount;
        private ArrayList<Integer> items;

        protected TreeNode(@NotNull BoundingBox box) {
            children = new TreeNode[4];
            childCount = 0;
            items = new ArrayList<>();
            bounds = box;
        }

        /**
         * Works post-order: empty children are dropped, and leaf children with fewer than 4 ids
         * are merged into this node, each removed by moving the last child into its slot and
         * revisiting index i. A node left with no ids and a single child takes over that child's
         * bounds, children and ids. Returns true when the node ends empty, so its parent drops it.
         */
        protected boolean prune() {
            for (int i = 0; i < childCount; i++) {
                TreeNode child = children[i];
                if (child.prune()) {
                    children[i] = children[childCount - 1];
                    childCount--;
                    i--;
                } else if (child.childCount == 0 && child.items.size() < 4) {
                    items.addAll(child.items);
                    children[i] = children[childCount - 1];
                    childCount--;
                    i--;
                }
            }
            if (items.size() == 0 && childCount == 1) {
                TreeNode child = children[0];
                bounds = child.bounds;
                children = child.children;
                childCount = child.childCount;
                items = child.items;
            }
            return childCount == 0 && items.size() == 0;
        }


        @NotNull
        private BoundingBox[] splitBounds(@NotNull BoundingBox box) {
            float w = Math.abs(box.maxX - box.minX);
            float h = Math.abs(box.maxY - box.minY);
            BoundingBox[] boxes = new BoundingBox[]
                    {new BoundingBox(box), new BoundingBox(box)};
            if (w > h) {
                w = w * 0.54f;
                boxes[0].maxX = box.minX + w;
                boxes[1].minX = box.maxX - w;
            } else {
                h = h * 0.54f;
                boxes[0].maxY = box.minY + h;
                boxes[1].minY = box.maxY - h;
            }
            return boxes;
        }

        protected void insert(@NotNull SpatialItem object, int maxDepth) {
            BoundingBox bounds = object.getBounds();
            // Objects outside this node are dropped silently, so anything outside the root box is
            // never indexed.
            if (!this.bounds.intersects(bounds, false))
                return;
            if (maxDepth > 1) {
                if (childCount > 0) {
                    // The first child whose box holds the object takes it; an object that
                    // straddles the children stays in this node.
                    for (int i = 0; i < childCount; i++) {
                        TreeNode child = children[i];
                        if (child.bounds.containsEdged(bounds)) {
                            child.insert(object, maxDepth - 1);
                            return;
                        }
                    }
                    items.add(object.getId());
                } else if (childCount == 0) {
                    // Two levels of splitting give four candidate boxes; a 10 by 10 box yields
                    // four overlapping 5.4 by 5.4 quarters.
                    BoundingBox[] childBounds = splitBounds(this.bounds);
                    BoundingBox[] subBounds1 = splitBounds(childBounds[0]);
                    BoundingBox[] subBounds2 = splitBounds(childBounds[1]);
                    BoundingBox objectBounds = object.getBounds();
                    if (subBounds1[0].containsEdged(objectBounds) ||
                            subBounds1[1].containsEdged(objectBounds) ||
                            subBounds2[0].containsEdged(objectBounds) ||
                            subBounds2[1].containsEdged(objectBounds)) {
                        children[0] = new TreeNode(subBounds1[0]);
                        children[1] = new TreeNode(subBounds1[1]);
                        children[2] = new TreeNode(subBounds2[0]);
                        children[3] = new TreeNode(subBounds2[1]);
                        childCount = 4;
                        insert(object, maxDepth);
                    } else {
                        // Children are created only when at least one of them could hold the
                        // object; otherwise the id stays here.
                        items.add(object.getId());
                    }
                }
            } else if (maxDepth == 1) {
                items.add(object.getId());
            }
        }

        protected int serializedSize() {
            // The 28 bytes cover the size field, four bound floats, the id count and the child
            // count. The result includes the children's ids but not this node's own.
            int rv = 28;//=4+4*4+4+4;
            for (int i = 0; i < childCount; i++) {
                TreeNode child = children[i];
                if (child != null) {
                    int ch = child.serializedSize();
                    rv += ch + 4 * child.items.size();
                }
            }
            return rv;
        }

        protected void write(@NotNull ByteBuffer buffer) {
            // The size field is the node's full byte length including its subtree, which the
            // reader uses to skip it; a leaf with 3 ids writes 40.
            buffer.putInt(serializedSize() + 4 * items.size());
            buffer.putFloat(bounds.minX);
            buffer.putFloat(bounds.minY);
            buffer.putFloat(bounds.maxX);
            buffer.putFloat(bounds.maxY);
            buffer.putInt(items.size());
            for (Integer i : items) {
                buffer.putInt(i);
            }
            buffer.putInt(childCount);
            for (int i = 0; i < childCount; i++) {
                children[i].write(buffer);
            }
        }
    }
}
