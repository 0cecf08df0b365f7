/*
 * A point taken from the track data relative to an origin: x is getType() minus origin[0] and y is
 * getId() minus origin[1], narrowed to float. With origin {100, 50}, type 103 and id 52, the point
 * is (3, 2). The values are recomputed on every call.
 */
package com.galmelor.pointer.lib.services;

import com.galmelor.pointer.lib.project.track.TrackData;

import geometry.Point;

class TrackOffsetPointAlt implements Point {
    final UtmLocationService service;
    final TrackData trackData;
    final double[] origin;

    TrackOffsetPointAlt(final UtmLocationService service, final TrackData trackData, final double[] origin) {
        this.service = service;
        this.trackData = trackData;
        this.origin = origin;
    }

    @Override
    public float getX() {
        return (float) (trackData.getType() - origin[0]);
    }

    @Override
    public float getY() {
        return (float) (trackData.getId() - origin[1]);
    }
}
