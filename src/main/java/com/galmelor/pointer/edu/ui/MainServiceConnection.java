package com.galmelor.pointer.edu.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galmelor.pointer.lib.services.UtmLocationService;

/**
 * Service connection/disconnection callback implementation for local location
 * service.
 *
 */
class MainServiceConnection implements ServiceConnection {
    /**
     * The parent activity object.
     */
    final MainActivity activity;

    /**
     * Assigns the parent activity object.
     *
     * @param activity the parent activity object.
     */
    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be the local binder of UtmLocationService, which runs in this process.
        activity.locationService = ((UtmLocationService.LocalBinder) iBinder).getService();
        activity.bound = true;
        activity.locationService.setLimited(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Called only when the connection is lost unexpectedly, not on unbind, so the service is
        // not told that the activity is unbound.
        activity.locationService = null;
        activity.bound = false;
    }
}
