/*
 * Marks the view's layers ready under the renderer lock, tells any selection listener, then lets
 * the view start rendering if its other conditions are met.
 */
package com.galmelor.pointer.lib.drawing.view;

class FinishRunnable implements Runnable {

    final DrawingView view;

    FinishRunnable(DrawingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        synchronized (view.renderer) {
            view.layersReady = true;
        }
        if (view.selectionListener != null) {
            view.selectionListener.onLayersReady();
        }
        view.startRenderIfReady();
    }
}
