/*
 * Reacts to the location provider being disabled by showing a long toast and switching the GPS
 * menu item's title and icon to the enable-GPS variant.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;

class ProviderDisabledRunnable implements Runnable {

    final LocationMapFragment fragment;
    final Activity activity;

    ProviderDisabledRunnable(LocationMapFragment f, Activity activity1){
        fragment = f;
        activity = activity1;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.provider_disabled, Toast.LENGTH_LONG).show();
        // When the GPS menu item is null, only the toast is shown.
        if (fragment.gpsItem != null) {
            fragment.gpsItem.setTitle(fragment.getString(R.string.title_enable_gps));
            fragment.gpsItem.setIcon(R.drawable.ic_action_enable_gps);
        }
    }
}
