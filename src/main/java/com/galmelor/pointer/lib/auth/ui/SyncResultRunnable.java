/*
 * Runs on the UI thread after a sync finishes. It shows a short toast for success or failure,
 * stops any animation on the sync item's action view, and clears the activity's syncing flag so
 * that SyncMenuClickListener accepts taps again.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;

class SyncResultRunnable implements  Runnable {
    final SyncCompletedReceiver receiver;
    final boolean success;

    SyncResultRunnable(SyncCompletedReceiver receiver, boolean success) {
        this.receiver = receiver;
        this.success = success;
    }

    @Override
    public void run() {
        final Activity activity = receiver.activity;
        Toast.makeText(activity,
                activity.getString(success ?
                        R.string.sync_completed : R.string.sync_failed),
                Toast.LENGTH_SHORT).show();
        final View view = receiver.activity.syncMenuItem.getActionView();
        // The action view may be null, so the animation is cleared only when a view exists.
        if (null != view) {
            view.clearAnimation();
        }
        receiver.activity.syncing = false;
    }
}
