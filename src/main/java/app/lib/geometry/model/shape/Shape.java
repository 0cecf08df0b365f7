package app.lib.geometry.model.shape;

import geometry.BoundingBox;

/**
 * A drawable figure that can report the box it covers.
 */
public interface Shape {
    BoundingBox toBoundingBox();
}
