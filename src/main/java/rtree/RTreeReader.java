/*
 * Answers bounding-box queries against an R-tree already serialized into a ByteBuffer, without
 * building objects for its nodes. search starts the recursive searchNode at offset 0, the root.
 * Each call reads one node header, skips the node's whole byte range when its bounds miss the
 * query, and otherwise either records a view of a leaf's ids or walks the children stored inline
 * after the header. Any negative return marks malformed data and makes search return null.
 * getBounds reads the root's box from the same shared buffer.
 */
package rtree;

import spatial.index.SpatialIndex;
import geometry.BoundingBox;
import org.jetbrains.annotations.NotNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class RTreeReader implements SpatialIndex {

	private final ByteBuffer buffer;

	public RTreeReader(@NotNull final ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public List<IntBuffer> search(@NotNull final BoundingBox box) {
		final ArrayList<IntBuffer> result = new ArrayList<>();
		// A non-negative result is the offset just past the root. The list holds one id view per
		// matching leaf.
		final int endPosition = searchNode(0, box, result);
		if (endPosition < 0) {
			return null;
		} else {
			return result;
		}
	}

	// Node layout: int byte size, 4 float bounds, byte type (0 = leaf, 1 = inner), int count, then ids or child nodes.
	// Returns the position after the node, or a negative value for malformed data.
	private int searchNode(final int position, @NotNull final BoundingBox box, @NotNull final ArrayList<IntBuffer> result) {
		final int byteSize = buffer.getInt(position);
		// A zero size ends this node without an error, so an empty region yields an empty result.
		if (0 == byteSize)
			return 0;
		final BoundingBox b = new BoundingBox();
		int p = position + 4;
		b.minX = buffer.getFloat(p);
		b.minY = buffer.getFloat(p + 4);
		b.maxX = buffer.getFloat(p + 8);
		b.maxY = buffer.getFloat(p + 12);
		// A node whose box misses the query is skipped whole by jumping its stored size, so its
		// children are never read.
		if (!b.intersects(box, false))
			return position + byteSize;

		// The type byte sits at offset 20, after the 4-byte size and 16 bytes of bounds. The count
		// follows at 21, and the payload at 25.
		final byte type = buffer.get(position + 20);

		final int size = buffer.getInt(position + 21);
		if (size < 0)
			return -1;
		if (0 == type) {
			if (0 == size)
				return position + byteSize;
			// The header is read in the buffer's own order, while the ids are always read
			// little-endian, as RTreeWriter writes them. For a leaf at 0 holding 3 ids, the view
			// spans bytes 25 to 37.
			final ByteBuffer ids = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
			final int start = position + 25;
			((Buffer) ids).limit(size * 4 + start);
			((Buffer) ids).position(start);
			result.add(ids.asIntBuffer());
			return position + byteSize;
		} else if (1 == type) {
			// Children are laid out back to back, so each recursive call returns where the next
			// child starts. The last call returns the end of this node.
			p = position + 25;
			for (int i = 0; i < size; ++i) {
				p = searchNode(p, box, result);
				if (p < 0)
					return p;
			}
			return p;
		} else
			return -2;
	}

	/**
	 * Moves the shared buffer's position to 4, where the root's bounds start after its size field,
	 * before building the box.
	 */
	@Override
	public BoundingBox getBounds() {
		((Buffer) buffer).position(4);
		return new BoundingBox(buffer);
	}

}
