/*
 * An unchanging point that returns the x and y floats it was built with. The service reference
 * plays no part in the coordinates.
 */
package com.galmelor.pointer.lib.services;

import geometry.Point;

class UtmFixedPoint implements Point {
    final UtmLocationService service;
    final float pointX;
    final float pointY;

    UtmFixedPoint(final UtmLocationService service, final float pointX, final float pointY) {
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
