/*
 * An unchanging point that returns the x and y floats given at construction. The service reference
 * has no effect on either coordinate.
 */
package com.galmelor.pointer.lib.services;

import geometry.Point;

class UtmFixedPointAlt implements Point {
    final UtmLocationService service;
    final float pointX;
    final float pointY;

    UtmFixedPointAlt(final UtmLocationService service, final float pointX, final float pointY) {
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
