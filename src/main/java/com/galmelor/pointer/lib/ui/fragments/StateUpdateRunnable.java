/*
 * Runnable that applies a PresenceState captured by LayerStateReceiver to the fragment's label
 * button once it runs on the UI thread.
 */
package com.galmelor.pointer.lib.ui.fragments;

import app.query.PresenceState;

class StateUpdateRunnable implements Runnable {
    StateUpdateRunnable(LayerStateReceiver receiver, PresenceState newState) {
        this.receiver = receiver;
        state = newState;
    }

    public void run() {
        receiver.fragment.updateLabelButton(state);
    }

    final LayerStateReceiver receiver;
    final PresenceState state;
}
