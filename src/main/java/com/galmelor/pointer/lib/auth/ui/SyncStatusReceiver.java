/*
 * Broadcast receiver that posts a NoOpRunnable to the activity's UI thread for each broadcast, so
 * receiving a status changes nothing visible.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    class SyncStatusReceiver extends BroadcastReceiver {
        final AppPreferencesActivity activity;
        SyncStatusReceiver(AppPreferencesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.runOnUiThread(new NoOpRunnable(this));
        }
    }
