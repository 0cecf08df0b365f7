/*
 * Updates the map fragment's status line after a location update, then hides the progress bar and
 * re-enables the location menu item. The text follows a priority order. With a fix and a known
 * location and accuracy, it shows formatted position info. Otherwise it shows the selected area's
 * size unless a track is recording, and otherwise it is empty.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.lib.util.DataUtils;

class LocationUpdateRunnable implements Runnable {

    final LocationMapFragment fragment;
    final Activity activity;

    LocationUpdateRunnable(LocationMapFragment f,Activity activity1){
        fragment = f;
        activity = activity1;
    }

    @Override
    public void run() {
        // All work is skipped unless the fragment is added, not detached and not being removed.
        if (fragment.isAdded() && (!fragment.isDetached()) && (!fragment.isRemoving())){

            UtmLocationService svc = fragment.host.getLocationService();

            // Without a location service the method returns early, so the progress bar stays
            // visible and the menu item is left as is.
            if (svc==null) return;

            if (svc.hasFix() && (fragment.lastLocation != null) && (fragment.accuracy != null)) {
                fragment.statusText.setText(fragment.formatLocationInfo(activity, fragment.lastLocation, fragment.accuracy));
            } else {
                // Example: with no fix and a selected area while not recording, the line shows
                // selected_area_status with the area from DataUtils.formatArea; while recording it
                // is blank instead.
                if (fragment.selectedArea == null) {
                    fragment.statusText.setText("");
                } else {
                    if (svc.isRecordingTrack()) {
                        fragment.statusText.setText("");
                    } else {
                        fragment.statusText.setText(activity.getString(R.string.selected_area_status, DataUtils.formatArea(fragment.selectedArea)));
                    }
                }
            }


            fragment.progressBar.setVisibility(View.GONE);
            if (fragment.locationItem != null){
                fragment.locationItem.setEnabled(true);
            }
        }
    }
}
