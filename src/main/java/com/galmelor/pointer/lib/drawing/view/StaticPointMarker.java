/*
 * Places the renderer's cached bitmap at a fixed point, using the same constant bounds, zero
 * rotation and size 10 as BitmapPointMarker.
 */
package com.galmelor.pointer.lib.drawing.view;

import android.graphics.Bitmap;

import geometry.Point;

class StaticPointMarker implements Marker {

    final DrawingRenderer owner;
    final Point position;

    StaticPointMarker(DrawingRenderer owner, Point position) {
        this.owner = owner;
        this.position = position;
    }


    @Override
    public Bitmap getBitmap() {
        // The bitmap is read from the renderer on every call, so it shows whatever is cached at
        // the time of drawing.
        return owner.cachedBitmap;
    }

    @Override
    public float getX() {
        return position.getX();
    }

    @Override
    public float getY() {
        return position.getY();
    }

    @Override
    public float getBoundsLeft() {
        return -12.0f;
    }

    @Override
    public float getBoundsTop() {
        return -8.0f;
    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public float getSize() {
        return 10.0f;
    }

}
