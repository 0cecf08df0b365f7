/*
 * Receives project refresh broadcasts for RecentProjectsFragment and reloads it on the UI thread
 * with the broadcast's project id, or with -1 when the extra is missing. Nothing happens once the
 * fragment has no activity.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProjectIdReceiver extends BroadcastReceiver {
    final RecentProjectsFragment fragment;

    ProjectIdReceiver(RecentProjectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        int projectId = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ReloadRunnable(this, projectId));
        }
    }
}
