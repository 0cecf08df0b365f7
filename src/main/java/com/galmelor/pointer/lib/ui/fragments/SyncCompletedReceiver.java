/*
 * Listens for broadcasts for a TracksFragment. On the sync-completed action it posts a
 * SyncResultToast with the result flag to the activity's UI thread.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncCompletedReceiver extends BroadcastReceiver {

    final TracksFragment fragment;

    SyncCompletedReceiver(final TracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (null == intent)
            return;
        // The result extra defaults to true, so a broadcast without it is reported as a success.
        final boolean success = intent.getBooleanExtra("com.galmelor.pointer.result",
                true);
        final Activity activity = fragment.getActivity();
        // Dropped when the fragment has no activity, since the toast needs one.
        if (null == activity)
            return;
        if ("com.galmelor.pointer.sync_completed".equals(intent.getAction())) {
            activity.runOnUiThread(new SyncResultToast(this, activity, success));
        }
    }

}
