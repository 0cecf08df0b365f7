/*
 * An unchanging point that returns the x and y floats it was built with. The service reference
 * plays no part in the coordinates.
 */
package com.galmelor.pointer.lib.services;

import geometry.Point;

class TrackFixedPoint implements Point {
    final TrackDataToCacheService service;
    final float pointX;
    final float pointY;

    TrackFixedPoint(final TrackDataToCacheService service, final float pointX, final float pointY) {
        this.service = service;
        this.pointX = pointX;
        this.pointY = pointY;
    }

    @Override
    public float getX() {
        return pointX;
    }

    @Override
    public float getY() {
        return pointY;
    }
}
