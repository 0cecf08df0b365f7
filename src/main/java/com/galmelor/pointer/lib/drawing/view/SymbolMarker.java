/*
 * Adapts a shape layer to the marker interface by looking up the layer style's symbol id in the
 * renderer's selected labels to get the bitmap, ascent, descent and width, while rotation and
 * scale come from the style itself.
 */
package com.galmelor.pointer.lib.drawing.view;

import android.graphics.Bitmap;

class SymbolMarker implements Marker {

    final DrawingRenderer.ShapeLayer symbol;
    final DrawingRenderer view;

    SymbolMarker(DrawingRenderer.ShapeLayer symbol, DrawingRenderer view) {
        this.symbol = symbol;
        this.view = view;
    }

    @Override
    public float getBoundsLeft() {
        // The left bound is taken from the symbol's descent.
        return symbol.renderer.selectedLabels.getDescent(symbol.style.getSymbolId());
    }

    @Override
    public Bitmap getBitmap() {
        // Only this getter checks for a missing style and returns null in that case; the other
        // getters expect the style to be set.
        return symbol.style == null ? null : symbol.renderer.selectedLabels.getBitmap(symbol.style.getSymbolId());
    }

    @Override
    public float getBoundsTop() {
        return symbol.renderer.selectedLabels.getAscent(symbol.style.getSymbolId());
    }

    @Override
    public float getRotation() {
        return symbol.style.getRotation();
    }

    @Override
    public float getSize() {
        // The size is the text width times the style scale, e.g. a width of 20 at scale 0.5 gives
        // 10.
        return symbol.renderer.selectedLabels.getTextWidth(symbol.style.getSymbolId()) * symbol.style.getScale();
    }

    @Override
    public float getX() {
        return symbol.coords.get(0);
    }

    @Override
    public float getY() {
        return symbol.coords.get(1);
    }
}
