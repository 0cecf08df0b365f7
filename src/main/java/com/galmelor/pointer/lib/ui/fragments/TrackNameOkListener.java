/*
 * Handles a dialog button by calling onRenameCancelled on the TrackNameFragment's callbacks,
 * skipping the call when those callbacks are null.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.DialogInterface;

class TrackNameOkListener implements DialogInterface.OnClickListener {
    final TrackNameFragment fragment;

    TrackNameOkListener(TrackNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.fragment.callbacks != null) {
            this.fragment.callbacks.onRenameCancelled();
        }
    }
}
