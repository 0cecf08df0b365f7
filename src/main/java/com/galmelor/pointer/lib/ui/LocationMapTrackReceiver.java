package com.galmelor.pointer.lib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocationMapTrackReceiver extends BroadcastReceiver {
    final LocationMapActivity activity;

    LocationMapTrackReceiver(final LocationMapActivity activity) {
        this.activity = activity;
    }

    /**
     *     @param context The Context in which the receiver is running.
     *@param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            // Missing extras become -1 and are still passed to the task.
            int project_id = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
            int track_id = intent.getIntExtra("com.galmelor.pointer.track_id", -1);
            // Argument order is track id first, then project id.
            new LocationMapActivity.LocationTrackLengthTask(track_id, project_id, activity).execute();
        }
    }
}
