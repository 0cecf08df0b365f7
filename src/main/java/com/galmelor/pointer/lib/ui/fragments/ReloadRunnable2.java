package com.galmelor.pointer.lib.ui.fragments;

class ReloadRunnable2 implements Runnable {
    ReloadRunnable2(ProjectLayerReceiver projectlayerreceiver) {
        receiver = projectlayerreceiver;
    }

    public void run() {
        // Reloads the layers of receiver.fragment as it is when this runs.
        receiver.fragment.refreshThematic();
    }

    final ProjectLayerReceiver receiver;
}
