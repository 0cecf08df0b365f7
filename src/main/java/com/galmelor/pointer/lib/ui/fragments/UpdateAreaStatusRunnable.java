/*
 * Posted task that refreshes the map fragment's status text for the selected area. The text is
 * blank when no area is selected or while the location service records a track, and otherwise
 * shows the formatted area in the selected_area_status string. It returns early when the status
 * view is null.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.lib.util.DataUtils;

class UpdateAreaStatusRunnable implements Runnable {

    final LocationMapFragment mapFragment;
    final Activity activity;

    UpdateAreaStatusRunnable(LocationMapFragment mapFragment, Activity activity) {

        this.mapFragment = mapFragment;
        this.activity = activity;
    }

    @Override
    public void run() {

        TextView statusText = mapFragment.statusText;

        if (null == statusText) {

            return;
        }

        if (null == mapFragment.selectedArea) {

            statusText.setText("");

        } else {

            // A null host or null service counts as not recording, so the area is shown.
            UtmLocationService s = null == mapFragment.host ? null : mapFragment.host.getLocationService();

            if (null != s && s.isRecordingTrack()) {

                mapFragment.statusText.setText("");

            } else {

                mapFragment.statusText.setText(activity.getString(R.string.selected_area_status, DataUtils.formatArea(mapFragment.selectedArea.doubleValue())));
            }
        }
    }
}
