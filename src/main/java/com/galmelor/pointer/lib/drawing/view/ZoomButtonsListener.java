/*
 * Forwards zoom button presses to the view: a zoom-in press calls refreshZoomOut and a zoom-out
 * press calls refreshZoomIn.
 */
package com.galmelor.pointer.lib.drawing.view;

import android.widget.ZoomButtonsController;

class ZoomButtonsListener implements ZoomButtonsController.OnZoomListener {
    final DrawingView view;

    ZoomButtonsListener(DrawingView view) {
        this.view = view;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onZoom(boolean zoomIn) {
        if (zoomIn) {
            view.refreshZoomOut();
        } else {
            view.refreshZoomIn();
        }
    }
}
