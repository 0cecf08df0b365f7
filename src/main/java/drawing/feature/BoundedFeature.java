/*
 * Feature base that keeps a fixed id and requires each subclass to supply its own bounding box.
 */
package drawing.feature;

import geometry.BoundingBox;
import spatial.index.HasBounds;

public abstract class BoundedFeature extends AbstractFeature implements HasBounds {

	protected BoundedFeature(final int id) {
		super(id);
	}

	@Override
	public abstract BoundingBox getBounds();

}
