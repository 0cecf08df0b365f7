/*
 * Contract for a readable index that gives its overall bounds and a box search returning id
 * buffers.
 */
package spatial.index;

import geometry.BoundingBox;

import java.nio.IntBuffer;
import java.util.List;

public interface SpatialIndex {
    BoundingBox getBounds();
    List<IntBuffer> search(BoundingBox box);
}
