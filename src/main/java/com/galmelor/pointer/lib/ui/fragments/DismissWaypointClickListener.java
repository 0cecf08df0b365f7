/*
 * Button handler for the waypoint name dialog that tells the fragment's listener the name was
 * cancelled, and does nothing when no listener is set.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.DialogInterface;

class DismissWaypointClickListener implements DialogInterface.OnClickListener {

    final WaypointNameFragment fragment;

    DismissWaypointClickListener(WaypointNameFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (null != fragment.listener) {

            fragment.listener.onNameCancelled();
        }
    }
}
