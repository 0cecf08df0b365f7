package com.galmelor.pointer.lib.ui;

import android.content.DialogInterface;

import com.galmelor.pointer.lib.ui.fragments.LocationMapFragment;

class LocationMapConfirmListener implements DialogInterface.OnClickListener {

    final LocationMapActivity activity;
    final LocationMapFragment fragment;

    LocationMapConfirmListener(final LocationMapActivity activity,
                               final LocationMapFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Recording is flagged before updates start; the service must be bound here, and fragment
        // must be non-null.
        activity.utmLocationService.setRecording(true);
        activity.utmLocationService.startLocationUpdates();
        fragment.updateGpsMenu();
        fragment.updateAreaStatus();

    }
}
