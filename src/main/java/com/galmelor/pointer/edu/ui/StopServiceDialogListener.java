package com.galmelor.pointer.edu.ui;

import android.content.DialogInterface;

/**
 * Dialog button click listener implementation which stops the location service.
 *
 */
class StopServiceDialogListener implements DialogInterface.OnClickListener {
    /**
     * The parent activity object.
     */
    final MainActivity activity;

    /**
     * Sets the parent activity object.
     *
     * @param activity the parent activity object.
     */
    StopServiceDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface anInterface, int i) {
        // This needs a connected service, since locationService is null after a disconnect. The
        // track is ended silently and the service stopped first; the activity is notified last.
        activity.locationService.stopTrack(true);
        activity.locationService.disable();
        activity.locationService.stopSelf();
        activity.onServiceStopped();
    }
}
