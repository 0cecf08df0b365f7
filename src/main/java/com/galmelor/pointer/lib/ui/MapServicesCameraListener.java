package com.galmelor.pointer.lib.ui;

import com.google.android.gms.maps.c.a_2;

class MapServicesCameraListener implements a_2 {

    final MapServicesActivity activity;

    MapServicesCameraListener(final MapServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void i() {
        // While zoomEnabled is false, the last stored zoom is kept.
        if (activity.zoomEnabled) {
            activity.zoom = activity.zoomProvider.b();
        }
    }
}
