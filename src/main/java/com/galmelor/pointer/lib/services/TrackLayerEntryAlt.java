/*
 * A spatial-index item that holds a bounding box and an integer id. Both are set once, and
 * getBounds hands back the same box reference it was given.
 */
package com.galmelor.pointer.lib.services;

import geometry.BoundingBox;
import spatial.index.SpatialItem;

class TrackLayerEntryAlt implements SpatialItem {
    final TrackDataToCacheService service;
    final BoundingBox trackData;
    final int entryId;

    TrackLayerEntryAlt(final TrackDataToCacheService service, final BoundingBox trackData, final int entryId) {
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
