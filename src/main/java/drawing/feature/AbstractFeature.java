/*
 * Base for features: it keeps a fixed integer id for getId and defines an enum that maps stored
 * integer codes to feature kinds.
 */
package drawing.feature;

import spatial.index.Identified;

abstract public class AbstractFeature implements Identified {
	private final int featureId;

	protected AbstractFeature(final int id) {
		featureId = id;
	}

	@Override
	public int getId() {
		return featureId;
	}

	public enum FeatureType {
		UNKNOWN(-1), POINT(0), LINEAR(1), POLYGON(2);

		public final int code;

		FeatureType(final int code) {
			this.code = code;
		}

		/**
		 * Any code other than 0, 1 or 2, including -1, gives UNKNOWN.
		 */
		public static FeatureType fromCode(final int code) {
			switch (code) {
			case 0:
				return POINT;
			case 1:
				return LINEAR;
			case 2:
				return POLYGON;
			}
			return UNKNOWN;
		}
	}
}
