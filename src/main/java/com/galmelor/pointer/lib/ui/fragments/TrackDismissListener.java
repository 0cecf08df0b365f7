/*
 * Click handler that closes the track selection dialog without reporting any track to the
 * listener.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class TrackDismissListener implements View.OnClickListener {
    TrackDismissListener(SelectTrackFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public void onClick(View view) {
        fragment.dismiss();
    }

    final SelectTrackFragment fragment;
}
