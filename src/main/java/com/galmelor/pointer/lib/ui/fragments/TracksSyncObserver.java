/*
 * Sync status observer that starts a new AccountCheckTask for the tracks fragment on each status
 * change, doing nothing when it was built with a null context.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.Context;
import android.content.SyncStatusObserver;

import com.galmelor.pointer.lib.auth.AccountCheckTask;

class TracksSyncObserver implements SyncStatusObserver {
    final TracksFragment fragment;
    final Context context;

    TracksSyncObserver(TracksFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onStatusChanged(int which) {
        if (this.context != null) {
            // Each call creates and runs a new task, so every status change triggers its own
            // account check.
            new AccountCheckTask(this.context, this.fragment).execute();
        }
    }
}
