/*
 * Broadcast receiver that acts only on the sync-completed action: it posts the result toast to the
 * UI thread and starts a fresh AccountStatusTask for the preferences activity.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    class SyncCompletedReceiver extends BroadcastReceiver {
        final AppPreferencesActivity activity;
        SyncCompletedReceiver(AppPreferencesActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galmelor.pointer.sync_completed".equals(intent.getAction())) {
                // A missing result extra counts as a failure.
                final boolean success = intent.getBooleanExtra("com.galmelor.pointer.result", false);
                activity.runOnUiThread(new SyncResultRunnable(this, success));
                new AppPreferencesActivity.AccountStatusTask(activity).execute();

            }
        }
    }
