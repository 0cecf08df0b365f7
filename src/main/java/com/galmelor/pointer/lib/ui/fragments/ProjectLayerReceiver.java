/*
 * Broadcast receiver for layer broadcasts about the project a BaseMapFragment currently shows. For
 * a match, it posts ThematicReloadRunnable to the UI thread so the fragment reloads its thematic
 * display.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProjectLayerReceiver extends BroadcastReceiver {
    ProjectLayerReceiver(BaseMapFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public void onReceive(Context ctx, Intent intent) {
        final Activity activity = fragment.getActivity();
        // Nothing happens while the fragment is detached or has no project.
        if (intent != null && activity != null && fragment.project != null) {
            final int projectId = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
            if (projectId == -1 || projectId != fragment.project.getProjectId()) {
                return;
            } else {
                final int layerId = intent.getIntExtra("com.galmelor.pointer.layer_id", -1);
                // An intent with a matching project but no layer id extra (read as -1) is ignored.
                if (layerId != -1) {
                    activity.runOnUiThread(new ThematicReloadRunnable(this));
                    return;
                }
            }
        }
    }

    final BaseMapFragment fragment;
}
