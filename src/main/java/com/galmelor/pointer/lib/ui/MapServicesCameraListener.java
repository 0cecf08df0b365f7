package com.galmelor.pointer.lib.ui;

import com.google.android.gms.maps.GoogleMap;

class MapServicesCameraListener implements GoogleMap.OnCameraIdleListener {

    final MapServicesActivity activity;

    MapServicesCameraListener(final MapServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraIdle() {
        // While featuresDrawn is false, the last stored camera position is kept.
        if (activity.featuresDrawn) {
            activity.cameraPosition = activity.map.getCameraPosition();
        }
    }
}
