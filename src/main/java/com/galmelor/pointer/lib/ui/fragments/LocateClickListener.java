/*
 * Click handler for the locate action. With a host, a location service and a known accuracy, it
 * tells the host the map fragment is ready; otherwise it shows a short location-unavailable toast.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.services.UtmLocationService;

class LocateClickListener implements View.OnClickListener {

    final LocationMapFragment fragment;

    LocateClickListener(LocationMapFragment fragment1){
        fragment = fragment1;
    }

    @Override
    public void onClick(View view) {
        // Without a host neither the service nor the callback can be reached, so the click does
        // nothing, not even the toast.
        if (fragment.host == null) return;

        UtmLocationService locationService = fragment.host.getLocationService();

        if (fragment.accuracy == null || locationService == null) {
            Toast.makeText(fragment.getContext(), R.string.location_unavailable, Toast.LENGTH_SHORT)
                    .show();
        } else {
            fragment.host.onMapFragmentReady();
        }
    }
}
