/*
 * Reads a polygon from a little-endian byte record and answers point-in-polygon and midline
 * queries on it. After four bound floats come a vertex count at 16, an extra-point byte at 20 and
 * a ring count at 24, then x,y float pairs from 28, one ring start per ring, a strip section
 * (strip count, strip offsets, byte size, short indices) and a size-prefixed quadtree over segment
 * ids. Every section offset is recomputed from these counts on each call. containsPoint and
 * getMidlineCoords both cast a horizontal line, take candidate segments from the quadtree, and use
 * the neighbouring segments to settle lines that pass through a vertex.
 */
package drawing.feature;

import app.geometry.Segment;
import geometry.BoundingBox;
import geometry.Line;
import geometry.LineSegment;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import spatial.index.SpatialItem;
import spatial.index.qtree.QTreeReader;

public class PolygonFeature extends BoundedFeature implements SpatialItem {
	private static final Logger logger = java.util.logging.Logger
			.getLogger("PolygonFeature");

	private final ByteBuffer buffer;

	public PolygonFeature(final @NotNull ByteBuffer data, final int id) {
		super(id);
		this.buffer = data;

		// The order is set on the caller's buffer, and every absolute read in this class depends
		// on it; getVertices and getStripIndices instead set native order on their own duplicates.
		this.buffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
	}

	public int getRingSize(final int index) {
		final int rc = this.getRingCount();
		if ((index < 0) || (index >= rc))
			throw new IndexOutOfBoundsException("No such ring: " + index);
		// Ring size is the gap to the next ring's start, and the last ring ends at the vertex
		// count: starts 0 and 5 with 12 vertices give sizes 5 and 7.
		if ((index + 1) < rc)
			return this.getRingStart(index + 1) - this.getRingStart(index);
		return this.getVertexCount() - this.getRingStart(index);
	}

	public int getRingStart(final int n) {
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		return this.buffer
				.getInt(28 + 8 * this.getTotalPointCount() + 4 * n);
	}

	public FloatBuffer getVertices() {
		// A duplicate leaves the shared buffer's position and limit untouched, and the view covers
		// every point, extra ones included.
		final ByteBuffer buffer1 = this.buffer.duplicate();
		buffer1.order(ByteOrder.nativeOrder());
		buffer1.position(28);
		buffer1.mark();
		buffer1.limit(28 + 8 * this.getTotalPointCount());
		final FloatBuffer result = buffer1.asFloatBuffer();
		return result;
	}

	public int getRingCount() {
		return this.buffer.getInt(24);
	}

	public int getVertexCount() {
		return this.buffer.getInt(16);
	}

	@Nullable
	public QTreeReader getSpatialIndex() {
		// Any offset or limit out of range ends in the catch and returns null.
		try {
			final int index = getStripSectionOffset();
			final int count = this.buffer.getInt(index);
			// This skips the strip count and one offset per strip: with 3 strips, the size word of
			// the index data sits 16 bytes into the section.
			final int stripData = (index + (count + 1) * 4);
			// the spatial index follows the triangle strip indices
			final int indexOffset = stripData + (this.buffer.getInt(stripData) + 4);
			// indexSize is counted from the tree's own size word, which the slice keeps as its
			// first four bytes.
			final int indexSize = this.buffer.getInt(indexOffset);
			final int limit = indexSize + indexOffset;

			final ByteBuffer indexBuffer = this.buffer.duplicate();
			indexBuffer.limit(limit).position(indexOffset);
			indexBuffer.order(ByteOrder.LITTLE_ENDIAN);
			final ByteBuffer treeBuffer = indexBuffer.slice();
			return new QTreeReader(treeBuffer);
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Triangle strip data access.
	 */

	/**
	 * Get number of triangle strips in the polygon
	 * 
	 * @return number of triangle strips in this polygon.
	 */
	public int getStripCount() {
		final int index = this.getStripSectionOffset();
		return this.buffer.getInt(index);
	}

	public ShortBuffer getStripIndices() {
		try {
			final int index = this.getStripSectionOffset();
			final int nstrips = this.buffer.getInt(index);
			final int idata = index + (nstrips + 1) * 4;
			// This word is a byte count, so the view holds count / 2 shorts starting just past it;
			// any out-of-range value returns null.
			final int count = this.buffer.getInt(idata);
			final ByteBuffer indexBuffer = this.buffer.duplicate();
			indexBuffer.order(ByteOrder.nativeOrder());
			indexBuffer.limit(idata + 4 + count);
			indexBuffer.position(idata + 4);
			final ShortBuffer stripBuffer = indexBuffer.asShortBuffer();
			return stripBuffer;
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Get offset of a strip section
	 * 
	 * @return offset of a section of triangle strip offset array from the start
	 *         of the buffer.
	 */
	protected int getStripSectionOffset() {
		// With 11 points and 2 rings the section starts at 28 + 88 + 8 = 124.
		return 28 + 8 * this.getTotalPointCount() + 4 * this.getRingCount();
	}

	/**
	 * Get a size of the vertices array: the vertex count plus the extra count
	 * stored in the byte at offset 20.
	 * 
	 * @return vertex array size
	 */
	public int getTotalPointCount() {
		// get(20) reads one signed byte, so stored values above 127 come back negative; 10
		// vertices plus an extra byte of 1 make 11 points, or 88 bytes.
		return this.buffer.getInt(16) + this.buffer.get(20);
	}

	public int getStripOffset(final int strip) {
		// Offsets count shorts into the index data; the + 1 steps over the strip count word, and
		// no range check is made.
		return this.buffer.getInt(this.getStripSectionOffset()
				+ (strip + 1) * 4);
	}

	/**
	 * Find the segment following the given one in its ring, skipping segments
	 * shorter than 0.5mm and wrapping to the ring start.
	 */
	protected Segment getNextSegment(final @NotNull Segment current,
			final @NotNull FloatBuffer points) {
		// Segment indices count floats, so a vertex number is half an index; the search starts at
		// the current segment's end.
		final int startPoint = current.getEndIndex();
		final int ring = this.findRing(startPoint / 2);
		int endPoint;
		// endPoint is one past the ring's last vertex.
		if (ring == (this.getRingCount() - 1))
			endPoint = this.getVertexCount();
		else
			endPoint = this.getRingStart(ring + 1);
		final Segment nextSegment = new Segment(points, startPoint, startPoint + 2);
		while (true) {
			// Reaching endPoint closes the ring: in a ring of vertices 4 to 8, a candidate ending
			// at vertex 9 becomes the segment from vertex 8 back to vertex 4.
			if ((nextSegment.getEndIndex() / 2) == endPoint)
				nextSegment.setEndIndex(this.getRingStart(ring) * 2);
			if (nextSegment.getLength() > 0.5e-3f)
				return nextSegment;
			// When the segment is too short, the search steps one vertex on; arriving back at the
			// starting index ends it with an exception.
			nextSegment.setStartIndex(nextSegment.getEndIndex());
			nextSegment.setEndIndex(nextSegment.getStartIndex() + 2);
			if (nextSegment.getStartIndex() == startPoint)
				throw new IllegalStateException(
						"Very small ring. All segments are less than 0.5mm");
		}
	}

	@Override
	public @NotNull BoundingBox getBounds() {
		final BoundingBox b = new BoundingBox();
		b.minX = this.buffer.getFloat(0);
		b.minY = this.buffer.getFloat(4);
		b.maxX = this.buffer.getFloat(8);
		b.maxY = this.buffer.getFloat(12);
		return b;
	}

	public int getStripLength(final int strip) {
		final int offset = this.getStripSectionOffset();
		final int count = this.buffer.getInt(offset);
		if ((strip < 0) || (strip >= count))
			throw new IndexOutOfBoundsException("No such strip: " + strip);
		if ((strip + 1) < count) {
			return this.getStripOffset(strip + 1) - this.getStripOffset(strip);
		}
		return this.buffer.getInt(offset + (count + 1) * 4)
				/ 2 - this.getStripOffset(strip);
	}

	/**
	 * Returns -1 outside [0, vertexCount). Otherwise it returns the ring before the first later
	 * ring that starts past the point, or the last ring if none does: with starts 0, 5 and 12,
	 * vertex 7 gives ring 1 and vertex 15 gives ring 2.
	 */
	private int findRing(final int startPoint) {
		if ((startPoint < 0) || (startPoint >= this.getVertexCount()))
			return -1;
		final int nRings = this.getRingCount();
		if (nRings == 1)
			return 0;
		int ring;
		for (ring = 1; ring < nRings; ring++) {
			if (this.getRingStart(ring) > startPoint)
				break;
		}
		if (ring >= nRings)
			ring = nRings - 1;
		else
			ring -= 1;
		return ring;
	}

	public boolean containsPoint(final float x, final float y) {
		final BoundingBox b = this.getBounds();
		if (!b.contains(x, y))
			return false;
		// Even-odd test: the ray runs from the point to 100 units past the right edge, and each
		// candidate segment it crosses flips the result.
		final Line testLine = new LineSegment(x, y, b.maxX + 100, y);
		final QTreeReader spatialIndex = this.getSpatialIndex();
		if (spatialIndex == null)
			return false;
		final List<IntBuffer> segmentsList = spatialIndex.search(testLine
				.getBounds());
		if (segmentsList == null)
			return false;
		if (segmentsList.size() == 0)
			return false;
		final FloatBuffer points = this.getVertices();
		final Segment current = new Segment(points, 1);
		boolean insiteFlag = false;
		// Holds ids of neighbour segments whose crossing at a shared vertex was already counted;
		// they are skipped instead of flipping the result again.
		final HashSet <Integer> finished=new HashSet<Integer>();
		for (final IntBuffer sublist : segmentsList) {
			for (int i = 0; i < sublist.capacity(); i++) {
				final int segmentId = sublist.get(i);
				if (finished.contains(segmentId)) continue;
				
				current.setId(segmentId);
				if (testLine.intersects(current)) {

					insiteFlag = !insiteFlag;
					// This branch runs when the end vertex lies at the ray's height, within
					// 0.5e-3. When the orientations of the current start and the next end, seen
					// from the point, do not share a sign, the vertex counts as one crossing and
					// the next segment is marked.
					if (Math.abs(y - current.getY2()) < 0.5e-3) {
						final Segment nextSegment = this.getNextSegment(current,
								points);
						final float checkor1 = Line
								.orientation(x, y, current.getX2(),
										current.getY2(), current.getX1(),
										current.getY1());
						final float checkor2 = Line.orientation(x, y, nextSegment.getX1(),
								nextSegment.getY1(), nextSegment.getX2(),
								nextSegment.getY2());
						if ((checkor1 * checkor2) <= 0)
							finished.add(nextSegment.getId());
					} else {
						if (Math.abs(y - current.getY1()) < 0.5e-3) {
							final Segment prevSegment = this.getPreviousSegment(
									current, points);
							if ((Line.orientation(x, y, prevSegment.getX2(),
									prevSegment.getY2(), prevSegment.getX1(),
									prevSegment.getY1()) * Line.orientation(x, y,
									current.getX1(), current.getY1(),
									current.getX2(), current.getY2())) <= 0) {
								finished.add(prevSegment.getId());

							}

						}

					}

				}

			}
		}
		return insiteFlag;

	}

	class Crossing {
		float x, y;

		public Crossing(final float[] xy) {
			this.x = xy[0];
			this.y = xy[1];

		}
	}

	/**
	 * Returns the centre of the widest span between paired crossings on the horizontal line
	 * through the box's middle. It returns null when there is no index, no candidates, no
	 * crossings, or an odd number of crossings.
	 */
	public float[] getMidlineCoords() {
		final BoundingBox b = this.getBounds();
		final float meanY = b.minY / 2 + b.maxY / 2;
		final LineSegment testLine = new LineSegment(b.minX - 1, meanY,
				b.maxX + 1, meanY);
		final QTreeReader spatialIndex = this.getSpatialIndex();
		if (spatialIndex == null)
			return null;
		final List<IntBuffer> segmentsList = spatialIndex.search(testLine
				.getBounds());
		if (segmentsList == null)
			return null;
		int intersectionsCount = 0;
		for (final IntBuffer sublist : segmentsList)
			intersectionsCount += sublist.capacity();
		if (intersectionsCount < 1)
			return null;

		final FloatBuffer points = this.getVertices();
		final ArrayList <Crossing>crossings = new ArrayList <Crossing>(intersectionsCount);
		final HashMap <Integer,Segment>finished=new HashMap <Integer, Segment>();
		for (final IntBuffer sublist : segmentsList)
			for (int i = 0; i < sublist.capacity(); i++) {
				final int segmentId = sublist.get(i);
				final Segment current = new Segment(points, segmentId);
				if(finished.get(current.getId())!=null) continue;
				final float intersection[] = testLine.intersection(current);
				if (intersection != null) {
					// register crossing
					// ... but if one of the endpoints lies on the test line,
					// register it only when the previous or next segment
					// continues to the other side, and skip that segment later;
					// otherwise the line only touches the ring
					if (Math.abs(current.getX1() - intersection[0]) < 5e-4f
							&& Math.abs(current.getY1() - intersection[1]) < 5e-4f) {
						final Segment prevSegment = this.getPreviousSegment(
								current, points);
						logger.info(String.format(
								"previous segment %d %d has duplicate intersection @%f,%f",
								prevSegment.getStartIndex(),
								prevSegment.getEndIndex(), intersection[0],
								intersection[1]));
						// Both orientations look from the line's left end toward the shared vertex
						// and a far vertex. Only a strictly negative product, with the far
						// vertices on opposite sides, keeps the crossing, and the previous segment
						// is then marked so its own hit here is not recorded again.
						final float checkor1 = Line.orientation(
								testLine.x1, testLine.y1,
								prevSegment.getX2(), prevSegment.getY2(),
								prevSegment.getX1(), prevSegment.getY1());
						final float checkor2 = Line.orientation(
						 testLine.x1, testLine.y1,
							 current.getX1(), current.getY1(),
							 current.getX2(), current.getY2());
						if (!((checkor1 * checkor2) < 0))
							continue;
						finished.put(prevSegment.getId(), prevSegment);
							
					}
					if (Math.abs(current.getX2() - intersection[0]) < 5e-4f
							&& Math.abs(current.getY2() - intersection[1]) < 5e-4f) {
						final Segment nextSegment = this.getNextSegment(current,
								points);
						logger.info(String.format(
								"next segment %d %d has duplicate intersection @%f,%f",
								nextSegment.getStartIndex(),
								nextSegment.getEndIndex(), intersection[0],
								intersection[1]));
						final float checkor1 = Line.orientation(
						 testLine.x1, testLine.y1,
							 current.getX2(), current.getY2(),
							 current.getX1(), current.getY1());

						final float checkor2 = Line.orientation(
								testLine.x1, testLine.y1,
								nextSegment.getX1(), nextSegment.getY1(),
								nextSegment.getX2(), nextSegment.getY2());
						if (!((checkor1 * checkor2) < 0))
							continue;
						finished.put(nextSegment.getId(), nextSegment);

					}
					crossings.add(new Crossing(intersection));
				}
			}

		if (crossings.size() == 0)
			return null;
		if (crossings.size() % 2 != 0)
			return null;
		
		// Sorted by x, crossings pair as entry and exit: x = 1, 3, 6 and 10 give spans 1 to 3 and
		// 6 to 10, and the width sort puts the second one first.
		Collections.sort(crossings, new IntersectionXComparator(this));
		final ArrayList<LineSegment> spans = new ArrayList<LineSegment>(
				crossings.size()/2);
		for (int i = 0; i < crossings.size() / 2; i++) {
			final Crossing start = crossings.get(2 * i);
			final Crossing end = crossings.get(2 * i + 1);
			spans.add(new LineSegment(start.x, start.y, end.x, end.y));

		}
		Collections.sort(spans, new SegmentWidthComparator(this));
		return spans.get(0).getCenter();
	}

	/**
	 * Find the segment preceding the given one in its ring, skipping segments
	 * shorter than 0.5mm and wrapping to the ring end.
	 */
	protected Segment getPreviousSegment(final @NotNull Segment current,
			final @NotNull FloatBuffer points) {

		int startPoint = current.getStartIndex();
		final int ring = this.findRing(startPoint / 2);
		int start = this.getRingStart(ring);
		int endPoint;
		// endPoint here is the ring's last vertex itself, so a segment starting at the ring's
		// first vertex gets the closing segment from that last vertex as its predecessor.
		if (ring == (this.getRingCount() - 1))
			endPoint = this.getVertexCount() - 1;
		else
			endPoint = this.getRingStart(ring + 1) - 1;
		Segment prevSegment;
		if (startPoint == start * 2)
			prevSegment = new Segment(points, endPoint * 2, startPoint);
		else
			prevSegment = new Segment(points, startPoint - 2, startPoint);
		// Short predecessors are skipped one vertex back at a time; stepping before the ring's
		// first vertex throws rather than wrapping again.
		while (prevSegment.getLength() <= 0.5e-3f) {
			prevSegment.setEndIndex(prevSegment.getStartIndex());
			prevSegment.setStartIndex(prevSegment.getEndIndex() - 2);
			if ((prevSegment.getStartIndex() / 2) < start)
				throw new IllegalStateException(
						"Very small ring. All segments are less than 0.5mm");
		}
		return prevSegment;
	}

}
