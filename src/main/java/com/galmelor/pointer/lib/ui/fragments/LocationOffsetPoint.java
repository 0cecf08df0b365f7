/*
 * Immutable float point implementing geometry Point; it also keeps the
 * LocationMapFragment.TrackLoadTask passed to its constructor as owner.
 */
package com.galmelor.pointer.lib.ui.fragments;

import geometry.Point;

class LocationOffsetPoint implements Point {

    final LocationMapFragment.TrackLoadTask owner;
    final float x;
    final float y;

    LocationOffsetPoint(LocationMapFragment.TrackLoadTask owner, float x, float y) {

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
