/*
 * Forwards the location manager's callbacks for the GPS provider to the owning location thread. It
 * passes itself along, so the thread can tell which provider sent each event.
 */
package com.galmelor.pointer.lib.services;

import android.location.Location;
import android.os.Bundle;

class GpsLocationListener extends UtmLocationService.LocationThread.ProviderListener {
    final UtmLocationService.LocationThread owner;

    GpsLocationListener(UtmLocationService.LocationThread locationThread) {
        // ProviderListener is an inner class of LocationThread, so its constructor needs the
        // enclosing instance through this qualified super call.
        locationThread.super();
        owner = locationThread;
    }

    @Override
    public void onLocationChanged(Location location) {
        owner.handleLocation(location, this);
    }

    @Override
    public void onProviderDisabled(String s) {
        // gpsActive is cleared first, so onProviderDisabled runs with GPS already marked off.
        owner.service.gpsActive = false;
        owner.onProviderDisabled(s, this);
    }

    @Override
    public void onProviderEnabled(String s) {
        owner.onProviderEnabled(s, this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        owner.onProviderStatusChanged(s, i, bundle, this);
    }

    @Override
    String getProvider() {
        // This matches LocationManager.GPS_PROVIDER.
        return "gps";
    }
}
