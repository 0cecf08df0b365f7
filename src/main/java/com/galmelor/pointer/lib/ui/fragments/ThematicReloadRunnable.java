/*
 * Runnable posted by ProjectLayerReceiver to call refreshThematic on its map fragment from the UI
 * thread.
 */
package com.galmelor.pointer.lib.ui.fragments;

class ThematicReloadRunnable implements Runnable {
    ThematicReloadRunnable(ProjectLayerReceiver projectlayerreceiver) {
        receiver = projectlayerreceiver;
    }

    public void run() {
        receiver.fragment.refreshThematic();
    }

    final ProjectLayerReceiver receiver;
}
