/*
 * Receives layer change broadcasts and, for a valid project id, posts a LayerDeletedRunnable
 * carrying the reported layer id onto the map fragment's UI thread.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LayerChangeReceiver extends BroadcastReceiver {

    final LocationMapFragment fragment;

    LayerChangeReceiver(LocationMapFragment fragment1){
        fragment = fragment1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int projectId = intent.getIntExtra("project_id",-1);
        // Broadcasts without a project_id extra are ignored, while a missing layer_id falls back
        // to -1 and is passed on.
        if ( -1== projectId){
            return;
        }
        int layerId = intent.getIntExtra("layer_id", -1);

        Activity activity = fragment.getActivity();
        // A fragment without an activity drops the update.
        if (activity != null){
            activity.runOnUiThread(new LayerDeletedRunnable(this, layerId));
        }

    }
}
