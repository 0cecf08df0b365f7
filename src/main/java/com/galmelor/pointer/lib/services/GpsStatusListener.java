package com.galmelor.pointer.lib.services;

import android.location.GpsStatus;
import android.util.Log;

class GpsStatusListener implements GpsStatus.Listener {
    final UtmLocationService.LocationThread owner;

    GpsStatusListener(UtmLocationService.LocationThread locationThread) {
        this.owner = locationThread;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        Log.v("UtmLocationService", "status event: " + event);

        // hasFix and latestPoint are changed under the service lock so readers holding it see
        // them together.
        synchronized(owner.service.lock) {
            switch(event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.v("UtmLocationService", "fix...");
                    owner.hasFix = true;
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.v("UtmLocationService", "losing fix...");
                    owner.hasFix = false;
                    // Losing the GPS fix also drops the last location. Other status events are
                    // only logged.
                    owner.service.latestPoint = null;
                    break;
            }
        }
    }
}
