/*
 * Describes what drawing a marker needs: its bitmap, anchor coordinates, bounds offsets, rotation
 * and size.
 */
package com.galmelor.pointer.lib.drawing.view;

import android.graphics.Bitmap;

public interface Marker {

    Bitmap getBitmap();

    float getX();
    float getY();
    float getBoundsLeft();
    float getBoundsTop();
    float getRotation();
    float getSize();
}
