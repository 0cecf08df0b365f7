/*
 * Recomputes the renderer's visible bounds under its lock, then marks the view's area ready and
 * tries to start rendering.
 */
package com.galmelor.pointer.lib.drawing.view;

class LayerLoadedRunnable implements Runnable {
    final LoadCompleteCallback view;

    LayerLoadedRunnable(LoadCompleteCallback view) {
        this.view = view;
    }

    @Override
    public void run() {
        synchronized (view.view.renderer) {
            view.view.renderer.getVisibleBounds(true);
        }
        view.view.areaReady = true;
        view.view.startRenderIfReady();
    }
}
