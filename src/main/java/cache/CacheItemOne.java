/*
 * Fixed spatial index entry that pairs an item id and its bounding box with its DrawingCache;
 * getBounds and getId return the stored values unchanged.
 */
package cache;

import geometry.BoundingBox;
import spatial.index.SpatialItem;
import org.jetbrains.annotations.NotNull;

class CacheItemOne implements SpatialItem {

		final DrawingCache cache;
		final int itemId;
		final BoundingBox boundingBox;
		CacheItemOne(final DrawingCache cache, final int itemId, final BoundingBox boundingBox) {
			this.cache = cache;
			this.itemId = itemId;
			this.boundingBox = boundingBox;
		}
		
		@NotNull
		@Override public BoundingBox getBounds() {
			return this.boundingBox;
		}
		
		@Override public int getId() {
			return this.itemId;
		}
		
	}
