/*
 * Broadcast receiver for layer-state broadcasts about the layer shown in a
 * BaseLayerPropertiesFragment. It filters by project id and layer id, reads the layer's
 * PresenceState from the project, and posts it to the UI thread, where StateUpdateRunnable calls
 * updateLabelButton.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.query.PresenceState;
import com.galmelor.pointer.lib.project.ProjectBase;

class LayerStateReceiver extends BroadcastReceiver {
    LayerStateReceiver(BaseLayerPropertiesFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public void onReceive(Context ctx, Intent intent) {
        final BaseLayerPropertiesFragment.ProjectHost projectHost = fragment.host;
        final ProjectBase project = projectHost == null ? null:projectHost.getProject();
        if (project == null) {
            return;
        } else if (intent.getIntExtra("com.galmelor.pointer.project_id", -1) != project.getProjectId()) {
            return;
        } else if (intent.getIntExtra("com.galmelor.pointer.layer_id", -1) != fragment.layerId) {
            return;
        } else {
            final PresenceState state = project.getColumn(fragment.layerId);
            Log.d("LayerPropertiesFragment", "broadcast received " + intent + " state is " + state);
            // When the fragment is detached, getActivity() is null and the update is dropped.
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new StateUpdateRunnable(this, state));
            }
        }
    }

    final BaseLayerPropertiesFragment fragment;
}
