/*
 * Serves as a fixed-size, unrotated point marker that draws the bitmap given at construction at a
 * position read from the owning texture layer's coordinates.
 */
package com.galmelor.pointer.lib.drawing.view;

import android.graphics.Bitmap;

class BitmapPointMarker implements Marker {
    final DrawingRenderer.TextureLayer owner;
    final DrawingRenderer view;
    final Bitmap bitmap;

    BitmapPointMarker(DrawingRenderer.TextureLayer owner, DrawingRenderer view, Bitmap bitmap) {
        this.owner = owner;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public float getX() {
        // Index 0 of the owner's coordinate list is x and index 1 is y, so the list needs at least
        // two values; both are read on every call, not stored.
        return owner.coords.getCoordinates().get(0);
    }

    @Override
    public float getY() {
        return owner.coords.getCoordinates().get(1);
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
