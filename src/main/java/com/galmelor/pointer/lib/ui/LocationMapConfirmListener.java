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
        // The track is ended before updates stop; the service must be bound here, and fragment
        // must be non-null.
        activity.utmLocationService.stopTrack(true);
        activity.utmLocationService.disable();
        fragment.updateGpsMenu();
        fragment.updateAreaStatus();

    }
}
