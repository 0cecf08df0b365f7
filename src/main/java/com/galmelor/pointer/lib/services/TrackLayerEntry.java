/*
 * A spatial-index item that pairs a bounding box with an integer id. Both are fixed at
 * construction, and the same box reference is returned on every call.
 */
package com.galmelor.pointer.lib.services;

import geometry.BoundingBox;
import spatial.index.SpatialItem;

class TrackLayerEntry implements SpatialItem {
    final TrackDataToCacheService service;
    final BoundingBox trackData;
    final int entryId;

    TrackLayerEntry(final TrackDataToCacheService service, final BoundingBox trackData, final int entryId) {
        this.service = service;
        this.trackData = trackData;
        this.entryId = entryId;
    }

    @Override
    public BoundingBox getBounds() {
        return trackData;
    }

    @Override
    public int getId() {
        return entryId;
    }
}
