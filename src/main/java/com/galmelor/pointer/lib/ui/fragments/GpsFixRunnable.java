/*
 * Runnable that sets the map fragment's areaRecording flag to the given value. When the value is
 * false, it shows a short toast saying a GPS fix is unavailable, using the stored activity for the
 * context and string.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;

class GpsFixRunnable implements Runnable {
    final LocationMapFragment fragment;
    final boolean enabled;
    final Activity activity;

    GpsFixRunnable(LocationMapFragment f, boolean e, Activity a) {
        fragment = f;
        enabled = e;
        activity = a;
    }

    @Override
    public void run() {
        fragment.areaRecording = enabled;
        if (!fragment.areaRecording) {
            Toast.makeText(activity,
                    activity.getString(R.string.gps_fix_unavailable),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
