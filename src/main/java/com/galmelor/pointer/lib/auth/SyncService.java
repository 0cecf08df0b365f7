/*
 * Service that the sync framework binds to in order to run PointerSyncAdapter. One adapter is kept
 * in a static field and created once under a lock, so every service instance returns that same
 * adapter's binder.
 */
package com.galmelor.pointer.lib.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    private static final Object syncLock = new Object();

    private static PointerSyncAdapter syncAdapter = null;  // singleton

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new PointerSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
