/*
 * Receives location state broadcasts and, while the map fragment has an activity, posts a
 * LocationStatusRunnable through runOnUiThread to refresh the display.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocationStateReceiver extends BroadcastReceiver {

    final LocationMapFragment fragment;

    LocationStateReceiver(LocationMapFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Activity activity = fragment.getActivity();
        // The intent is never read, so any broadcast triggers a refresh, but only while the
        // fragment is not detached.
        if (activity != null && !fragment.isDetached()) {
            activity.runOnUiThread(new LocationStatusRunnable(this));
        }
    }
}
