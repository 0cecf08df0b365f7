/*
 * Spinner listener that stores the chosen device id on the tracks fragment and restarts loader 1
 * with the fragment as callbacks. Clearing the selection resets the id to 0 without restarting the
 * loader.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class TrackSpinnerListener implements AdapterView.OnItemSelectedListener {

    final TracksFragment tracksFragment;

    TrackSpinnerListener(TracksFragment tracksFragment) {

        this.tracksFragment = tracksFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The adapter's item id is used as the device id, cast to int.
        tracksFragment.selectedDeviceId = (int) id;
        tracksFragment.getLoaderManager().restartLoader(1, null, tracksFragment);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        tracksFragment.selectedDeviceId = 0;
    }
}
