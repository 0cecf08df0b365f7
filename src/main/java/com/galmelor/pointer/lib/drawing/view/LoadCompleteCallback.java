/*
 * Answers the renderer's refresh by posting a LayerLoadedRunnable to the view, so that follow-up
 * work runs on the view's message queue.
 */
package com.galmelor.pointer.lib.drawing.view;

class LoadCompleteCallback implements DrawingRenderer.Refreshable {
    final DrawingView view;

    LoadCompleteCallback(DrawingView view) {
        this.view = view;
    }

    @Override
    public void refresh() {
        view.post(new LayerLoadedRunnable(this));
    }
}
