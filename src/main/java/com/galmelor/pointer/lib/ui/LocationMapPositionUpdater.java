/*
 * Runnable, posted to the UI thread by LocationMapPositionReceiver, that passes a received
 * two-float position to restoreMapState of the fragment tagged MapFragment and then calls its
 * onZoomChanged.
 */
package com.galmelor.pointer.lib.ui;

import com.galmelor.pointer.lib.ui.fragments.LocationMapFragment;

class LocationMapPositionUpdater implements Runnable {

    final float[] positions;
    final LocationMapPositionReceiver receiver;

    LocationMapPositionUpdater(final LocationMapPositionReceiver receiver,
                               final float[] positions) {
        this.receiver = receiver;
        this.positions = positions;
    }

    @Override
    public void run() {
        final LocationMapFragment fragment = (LocationMapFragment)
                receiver.activity.getSupportFragmentManager().findFragmentByTag("MapFragment");

        // If no fragment is found under that tag, the position is dropped.
        if (null != fragment) {
            fragment.restoreMapState(positions);
            fragment.onZoomChanged();
        }
    }
}
