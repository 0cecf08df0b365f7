/*
 * Reports the end of a sync on the UI thread. It clears the fragment's syncing flag, then shows a
 * completed or failed toast and stops the sync menu item's animation. The toast and animation step
 * only happen while the fragment is attached and has a sync item.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;

class SyncResultToast implements Runnable {

    final SyncCompletedReceiver receiver;

    final Activity activity;

    final boolean success;

    SyncResultToast(final SyncCompletedReceiver receiver,
                    final Activity activity, final boolean success) {
        this.receiver = receiver;
        this.activity = activity;
        this.success = success;
    }

    @Override
    public void run() {
        // Cleared before the checks, so the flag resets even when the fragment is gone.
        receiver.fragment.syncing = false;
        if (!receiver.fragment.isAdded() || receiver.fragment.isDetached()
                || receiver.fragment.isRemoving() || null == receiver.fragment.syncItem)
            return;
        Toast.makeText(activity,
                success ? R.string.sync_completed : R.string.sync_failed,
                Toast.LENGTH_SHORT).show();
        final View sv = receiver.fragment.syncItem
                .getActionView();
        // Clears the animation on the item's action view, if the item has one.
        if (null != sv)
            sv.clearAnimation();
    }

}
