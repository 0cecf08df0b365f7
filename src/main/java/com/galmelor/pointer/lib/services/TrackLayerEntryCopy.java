/*
 * A spatial-index item that binds a bounding box to an integer id. Both are fixed at construction,
 * and the very box reference passed in is returned each time.
 */
package com.galmelor.pointer.lib.services;

import geometry.BoundingBox;
import spatial.index.SpatialItem;

class TrackLayerEntryCopy implements SpatialItem {
    final TrackDataToCacheService service;
    final BoundingBox trackData;
    final int entryId;

    TrackLayerEntryCopy(final TrackDataToCacheService service, final BoundingBox trackData, final int entryId) {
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
