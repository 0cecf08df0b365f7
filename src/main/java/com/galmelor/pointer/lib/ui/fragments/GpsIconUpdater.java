/*
 * Blinks the GPS menu icon of a LocationMapFragment. It toggles gpsState between 2 and either 0
 * (area recording) or 1 (not recording), and each state indexes gpsIcons. While the host's
 * location service is enabled it reposts itself on uiHandler every 1000 ms. It stops when there is
 * no host, and shows the blank GPS icon once the service is off or absent.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.services.UtmLocationService;

class GpsIconUpdater implements Runnable {

    final LocationMapFragment fragment;

    GpsIconUpdater(final LocationMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // With recording on, the states run 2, 0, 2, 0 and so on.
        if(2 != fragment.gpsState)
            fragment.gpsState = 2;
        else
            fragment.gpsState = fragment.areaRecording ? 0 : 1;
        fragment.locationItem.setIcon(fragment.gpsIcons[fragment.gpsState]);
        if(fragment.host == null){
            fragment.uiHandler.removeCallbacks(this);
            return;
        }
        final FragmentActivity activity = fragment.getActivity();
        if(activity == null)
            return;
        final UtmLocationService lst = fragment.host.getLocationService();
        if(lst != null && lst.isEnabled()) {
            // Removing before reposting keeps at most one pending copy of this runnable on the
            // handler.
            fragment.uiHandler.removeCallbacks(this);
            fragment.uiHandler
                    .postDelayed(this, 1000L);
        } else
            fragment.locationItem
                    .setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_action_blank_gps));
    }

}
