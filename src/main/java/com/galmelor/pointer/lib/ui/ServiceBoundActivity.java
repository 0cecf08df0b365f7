/*
 * Base activity that binds to UtmLocationService through the application context in onStart and
 * unbinds in onStop when isServiceBound is set. The connection is a ServiceBoundConnection built
 * with this activity; subclasses implement onServiceReady and onServiceReleased.
 */
package com.galmelor.pointer.lib.ui;

import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v7.app.AppCompatActivity;

import com.galmelor.pointer.lib.services.UtmLocationService;

public abstract class ServiceBoundActivity extends AppCompatActivity {

    protected UtmLocationService utmLocationService = null;
    boolean isServiceBound = false;

    private final ServiceConnection serviceConnection = new ServiceBoundConnection(this);

    @Override
    protected void onStop() {
        if (isServiceBound) {
            getApplicationContext().unbindService(serviceConnection);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Bind to UtmLocationService
        final Intent intent = new Intent(getApplicationContext(), UtmLocationService.class);
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while the
        // binding lasts.
        getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        super.onStart();
    }

    protected abstract void onServiceReady();

    protected abstract void onServiceReleased();

}
