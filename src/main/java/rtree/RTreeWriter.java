/*
 * Builds an R-tree in memory, then serializes it in the layout that RTreeReader parses. add
 * descends from the root to a leaf by least expansion and appends the item there. It then
 * recomputes bounding boxes up to the root and hands the leaf to the NodeVisitor. write maps
 * exactly root.getByteSize() bytes at the channel's current position and writes the nodes
 * depth-first, each child right after its parent's header.
 */
package rtree;

import spatial.index.IndexWriter;
import spatial.index.SpatialItem;
import geometry.BoundingBox;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class RTreeWriter implements IndexWriter {

	/**
	 * Sums how far b sticks out past each side of a, not the growth in area. For a=[0,0,2,2] and
	 * b=[1,-1,3,2], maxX adds 1 and minY adds 1, giving 2.
	 */
	protected static float expansion(@NotNull final BoundingBox a, @NotNull final BoundingBox b) {
		float result = 0;
		if (b.minX < a.minX)
			result += a.minX - b.minX;
		if (b.maxX > a.maxX)
			result += b.maxX - a.maxX;
		if (b.minY < a.minY)
			result += a.minY - b.minY;
		if (b.maxY > a.maxY)
			result += b.maxY - a.maxY;
		return result;
	}

	/**
	 * A node is a leaf exactly when entries is non-null; inner nodes use children instead.
	 */
	protected class Node {

		protected Node parent;
		protected BoundingBox boundingBox;
		protected ArrayList<Node> children = null;
		protected ArrayList<SpatialItem> entries = null;

		protected Node(final boolean leaf) {
			if (leaf)
				entries = new ArrayList<SpatialItem>(maxEntries);
			else
				children = new ArrayList<Node>(maxEntries);
		}

		/**
		 * An empty node keeps its previous box, which may still be null. With upward set, the
		 * change propagates through every ancestor.
		 */
		protected void updateBoundingBox(final boolean upward) {
			if (isLeaf()) {
				final Iterator<SpatialItem> i = entries.iterator();
				if (!i.hasNext())
					return;
				final BoundingBox box = i.next().getBounds();
				boundingBox = new BoundingBox(box);
				while (i.hasNext()) {
					final BoundingBox b = i.next().getBounds();
					boundingBox.merge(b);
				}
			} else {
				final Iterator<Node> i = children.iterator();
				if (!i.hasNext())
					return;
				boundingBox = new BoundingBox(i.next().boundingBox);
				while (i.hasNext())
					boundingBox.merge(i.next().boundingBox);
			}
			if (upward && parent != null)
				parent.updateBoundingBox(true);
		}

		protected int getMinEntries() {
			return minEntries;
		}

		/**
		 * 25 header bytes plus 4 per id, or plus each child's full size. A 3-id leaf is 37 bytes,
		 * and an inner node over two such leaves is 99.
		 */
		protected int getByteSize() {
			int result = 25;
			if (isLeaf())
				result += entries.size() * 4;
			else
				for (final Node node : children)
					result += node.getByteSize();
			return result;
		}

		protected RTreeWriter getTree() {
			return RTreeWriter.this;
		}

		protected boolean isLeaf() {
			return null != entries;
		}

		/**
		 * The root stores buffer.capacity(), which equals its byte size because write maps exactly
		 * that many bytes. The order of fields must match the offsets RTreeReader uses.
		 */
		protected void write(@NotNull final ByteBuffer buffer) {
			buffer.putInt(null != parent ? getByteSize() : buffer.capacity());
			boundingBox.write(buffer);
			buffer.put((byte) (isLeaf() ? 0 : 1));
			if (isLeaf()) {
				buffer.putInt(entries.size());
				for (final SpatialItem s : entries)
					buffer.putInt(s.getId());
			} else {
				buffer.putInt(children.size());
				for (final Node n : children)
					n.write(buffer);
			}
		}

		protected int getMaxEntries() {
			return maxEntries;
		}

	};

	private final NodeVisitor splitter;

	/**
	 * These defaults are always replaced by the constructor.
	 */
	private int maxEntries = 128;

	private int minEntries = 42;

	protected Node root = null;

	/**
	 * Requires maxNode >= 2 and 1 <= minFill < maxNode; otherwise it throws
	 * IllegalArgumentException.
	 */
	public RTreeWriter(final NodeVisitor splitter, final int minFill, final int maxNode) {
		if (maxNode < 2)
			throw new IllegalArgumentException();
		if (minFill < 1)
			throw new IllegalArgumentException();
		if (minFill >= maxNode)
			throw new IllegalArgumentException();
		this.splitter = splitter;
		this.maxEntries = maxNode;
		this.minEntries = minFill;
	}

	@Override
	public void add(@NotNull final SpatialItem e) {
		if (null == root)
			root = new Node(true);
		final Node n = selectNode(root, e);
		if (null == n)
			return;
		n.entries.add(e);
		// Boxes are refreshed before the visitor runs, so it sees current bounds.
		n.updateBoundingBox(true);
		splitter.visit(n);
	}

	@Override
	public void addAll(@NotNull final Collection<SpatialItem> elems) {
		for (final SpatialItem x : elems)
			add(x);
	}

	/**
	 * A later child replaces the current pick only if it needs no more expansion and also has
	 * strictly smaller area. With the pick at expansion 0 and area 10, a child at expansion 0 and
	 * area 4 wins, but one at area 12 does not. An inner node without children throws
	 * IllegalStateException.
	 */
	private Node selectNode(@NotNull final Node node, @NotNull final SpatialItem object) {
		if (node.isLeaf())
			return node;
		final BoundingBox b = object.getBounds();
		float e = Float.MAX_VALUE;
		final Iterator<Node> i = node.children.iterator();
		if (!i.hasNext())
			throw new IllegalStateException();
		Node n = i.next();
		e = expansion(n.boundingBox, b);
		while (i.hasNext()) {
			final Node f = i.next();
			final float g = expansion(f.boundingBox, b);
			if (g <= e && f.boundingBox.area() < n.boundingBox.area()) {
				n = f;
				e = g;
			}
		}
		return selectNode(n, object);
	}

	/**
	 * The write throws if nothing was added. Lombok rethrows IOException unchecked.
	 */
	@Override
	@SneakyThrows
	public void write(@NotNull final FileChannel channel) {
		if (null == root)
			throw new IllegalStateException();
		final int size = root.getByteSize();
		final long position = channel.position();
		final MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, position, size);
		try {
			((Buffer) buffer.order(ByteOrder.LITTLE_ENDIAN)).position(0);
			root.write(buffer);
		} finally {
			buffer.force();
			channel.force(false);
			// Advancing the channel past the tree lets later writes follow it.
			channel.position(position + size);
		}
	}

}
