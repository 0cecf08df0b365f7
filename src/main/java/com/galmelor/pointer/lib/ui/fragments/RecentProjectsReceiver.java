package com.galmelor.pointer.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Receives broadcasts for the recent projects fragment.
*/
class RecentProjectsReceiver extends BroadcastReceiver {

    final RecentProjectsFragment fragment;

    /**
     * Creates new instance of receiver.
     * @param fragment requesting fragment.
     */
    RecentProjectsReceiver(final RecentProjectsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Handles the received intent on the UI thread.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A detached fragment has no activity, and the broadcast is then dropped.
        if (this.fragment.getActivity() != null)
            this.fragment.getActivity().runOnUiThread(new ResultRunnable(this, intent));
    }
}
