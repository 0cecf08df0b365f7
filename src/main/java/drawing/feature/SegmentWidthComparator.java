/*
 * Sorts spans widest first by their x extent x2 - x1, so the first element after sorting is the
 * widest; vertical extent is ignored.
 */
package drawing.feature;

import geometry.LineSegment;
import java.util.Comparator;

class SegmentWidthComparator implements Comparator<LineSegment> {
	final PolygonFeature polygon;

	SegmentWidthComparator(final PolygonFeature polygon) {
		this.polygon = polygon;
	}

	@Override
	public int compare(final LineSegment arg0, final LineSegment arg1) {
		final float l0 = arg0.x2 - arg0.x1;
		final float l1 = arg1.x2 - arg1.x1;
		if (l0 > l1)
			return -1;
		if (l0 < l1)
			return 1;
		return 0;
	}
}
