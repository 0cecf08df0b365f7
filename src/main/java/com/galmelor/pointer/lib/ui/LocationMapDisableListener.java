/*
 * Dialog button listener that stops the current track recording through the activity's location
 * service, refreshes the fragment's recording menu and dismisses the dialog.
 */
package com.galmelor.pointer.lib.ui;

import android.content.DialogInterface;

import com.galmelor.pointer.lib.ui.fragments.LocationMapFragment;

class LocationMapDisableListener implements DialogInterface.OnClickListener {

    final LocationMapActivity activity;
    final LocationMapFragment fragment;

    LocationMapDisableListener(final LocationMapActivity activity,
                               final LocationMapFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the recording is ended; location updates are not stopped here.
        activity.utmLocationService.stopTrack(false);

        // The fragment may be null, in which case only the menu update is skipped;
        // utmLocationService must already be set when this runs.
        if (null != fragment)
            fragment.updateRecordingMenu();
        dialog.dismiss();
    }
}
