/*
 * Adapts a text layer to the marker interface, taking bounds, rotation and size from the layer's
 * label renderer and the position from the layer's first two coordinates.
 */
package com.galmelor.pointer.lib.drawing.view;

import android.graphics.Bitmap;

class LabelMarker implements Marker {

    final DrawingRenderer.TextLayer label;
    final DrawingRenderer view;

    LabelMarker(DrawingRenderer.TextLayer label, DrawingRenderer view) {
        this.label = label;
        this.view = view;
    }

    @Override
    public float getBoundsLeft() {
        return label.labelRenderer.getBoundsLeft();
    }

    @Override
    public Bitmap getBitmap() {
        if (label.bitmap == null) {
            // The bitmap is built once and cached on the label layer, so later calls reuse it;
            // with no label renderer it stays null and is tried again on the next call.
            label.bitmap = label.labelRenderer == null ? null : label.labelRenderer.createBitmap();
        }
        return label.bitmap;
    }

    @Override
    public float getBoundsTop() {
        return label.labelRenderer.getBoundsTop();
    }

    @Override
    public float getRotation() {
        return label.labelRenderer.getRotation();
    }

    @Override
    public float getSize() {
        // The label size is scaled by the renderer's labelScale, e.g. a size of 12 with labelScale
        // 1.5 gives 18.
        return label.labelRenderer.getSize() * label.renderer.labelScale;
    }

    @Override
    public float getX() {
        return label.coords.get(0);
    }

    @Override
    public float getY() {
        return label.coords.get(1);
    }
}
