/*
 * Reads a line feature from a little-endian byte record: bound floats at offsets 0 to 12, the
 * vertex count at 16, the part count at 20, x,y float pairs from 24, then one int start vertex per
 * part.
 */
package drawing.feature;

import geometry.BoundingBox;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import org.jetbrains.annotations.NotNull;
import spatial.index.SpatialItem;

public class LinearFeature extends BoundedFeature implements SpatialItem {
	private final ByteBuffer buffer;

	@NotNull
	@Override
	public BoundingBox getBounds() {
		final BoundingBox b = new BoundingBox();
		b.minX = this.buffer.getFloat(0);
		b.minY = this.buffer.getFloat(4);
		b.maxX = this.buffer.getFloat(8);
		b.maxY = this.buffer.getFloat(12);
		return b;
	}

	public LinearFeature(@NotNull final ByteBuffer data, final int id) {
		super(id);
		this.buffer = data;
		// Setting the order on the caller's buffer is what makes the absolute reads here decode
		// little-endian.
		this.buffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
	}

	public int getPartCount() {
		return this.buffer.getInt(20);
	}

	/**
	 * Get vertices from the buffer
	 * 
	 * @return vertices packed into FloatBuffer object, interleaved <code>(x,
	 *         y)</code> pairs, or null on failure
	 */
	public FloatBuffer getVertices() {
		try {
			final ByteBuffer buf = this.buffer.duplicate();
			buf.order(ByteOrder.nativeOrder());
			buf.mark();
			buf.limit(24 + 8 * this.getVertexCount());
			buf.position(24);
			return buf.asFloatBuffer();
		} catch (final Exception e) {
			return null;
		}
	}

	public int getVertexCount() {
		return this.buffer.getInt(16);
	}

	public int getPartLength(final int index) {
		final int partCount = this.getPartCount();
		if ((index < 0) || (index >= partCount))
			throw new IndexOutOfBoundsException("No such part "
					+ Integer.toString(index));
		// A part runs to the next part's start, and the last part runs to the vertex count: 10
		// vertices with starts 0 and 4 give lengths 4 and 6.
		if ((index + 1) < partCount)
			return getPartOffset(index + 1) - getPartOffset(index);
		return this.getVertexCount() - getPartOffset(index);
	}

	public int getPartOffset(final int index) {
		// With 10 vertices, part 1's start is read at 24 + 80 + 4 = 108.
		return this.buffer.getInt(24 + 8 * this.getVertexCount() + 4 * index);
	}
}
