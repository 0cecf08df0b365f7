/*
 * Broadcast receiver that takes a two-float position for a project and, when the project id
 * matches the activity's current project, hands it to a LocationMapPositionUpdater on the UI
 * thread.
 */
package com.galmelor.pointer.lib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocationMapPositionReceiver extends BroadcastReceiver {

    final LocationMapActivity activity;

    LocationMapPositionReceiver(final LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            float[] positions = intent.getFloatArrayExtra("com.galmelor.pointer.position");
            // A missing project id becomes -1, so such a broadcast passes only if the current
            // project's id is also -1.
            int projectId = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
            if (null != positions && null != activity.project && activity.project.getProjectId() == projectId) {
                if (2 == positions.length) {
                    activity.runOnUiThread(new LocationMapPositionUpdater(this, positions));
                }
            }
        }
    }
}
