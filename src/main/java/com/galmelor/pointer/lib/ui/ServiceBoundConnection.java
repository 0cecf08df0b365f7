/*
 * Links a bound service to a ServiceBoundActivity. On connect it stores the service taken from the
 * local binder and posts ConnectedRunnable to the UI thread; on disconnect it posts
 * DisconnectedRunnable.
 */
package com.galmelor.pointer.lib.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galmelor.pointer.lib.services.UtmLocationService;

class ServiceBoundConnection implements ServiceConnection {
    final ServiceBoundActivity activity;

    ServiceBoundConnection(ServiceBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stored before ConnectedRunnable is posted, so the service is already set when
        // onServiceReady runs.
        activity.utmLocationService = ((UtmLocationService.LocalBinder) service).getService();
        activity.runOnUiThread(new ConnectedRunnable(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.runOnUiThread(new DisconnectedRunnable(this));
    }
}
