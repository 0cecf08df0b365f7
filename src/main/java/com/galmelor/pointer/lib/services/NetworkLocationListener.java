/*
 * Forwards the location manager's callbacks for the network provider to the owning location
 * thread. It passes itself along, so the thread can tell which provider sent each location or
 * state change.
 */
package com.galmelor.pointer.lib.services;

import android.location.Location;
import android.os.Bundle;

class NetworkLocationListener extends UtmLocationService.LocationThread.ProviderListener {
    final UtmLocationService.LocationThread owner;

    NetworkLocationListener(UtmLocationService.LocationThread locationThread) {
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
        // The flag is cleared before delegating, so onProviderDisabled already sees the
        // network as off.
        owner.service.networkActive = false;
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
        // This matches LocationManager.NETWORK_PROVIDER.
        return "network";
    }
}
