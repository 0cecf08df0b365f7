/*
 * Holds fixed float coordinates for the geometry Point interface, together with the TrackLoadTask
 * given as owner at construction.
 */
package com.galmelor.pointer.lib.ui.fragments;

import geometry.Point;

class LocationPoint implements Point {

    final LocationMapFragment.TrackLoadTask owner;
    final float x;
    final float y;

    LocationPoint(LocationMapFragment.TrackLoadTask owner, float x, float y) {

        this.owner = owner;
        this.x = x;
        this.y = y;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }
}
