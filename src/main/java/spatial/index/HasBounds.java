/*
 * Contract for objects that can report their own bounding box.
 */
package spatial.index;

import geometry.BoundingBox;

public interface HasBounds {
    BoundingBox getBounds();
}
