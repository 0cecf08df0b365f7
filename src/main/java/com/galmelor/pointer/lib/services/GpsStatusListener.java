package com.galmelor.pointer.lib.services;

import android.annotation.TargetApi;
import android.location.GnssStatus;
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

    /** From API 24 the status comes as GNSS events (GpsStatus listeners are refused from API 31): the same two events. */
    @TargetApi(24)
    static class Gnss extends GnssStatus.Callback {
        final GpsStatusListener listener;

        Gnss(GpsStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
        }

        @Override
        public void onStopped() {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        }
    }
}
