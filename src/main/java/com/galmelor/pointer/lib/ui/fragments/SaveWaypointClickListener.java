/*
 * Confirm button handler for the waypoint name dialog that passes the edited name text and the
 * check box state to the fragment's listener, and does nothing when no listener is set.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.DialogInterface;
import android.widget.CheckBox;

class SaveWaypointClickListener implements DialogInterface.OnClickListener {

    final WaypointNameFragment nameFragment;
    final CheckBox checkBox;

    SaveWaypointClickListener(WaypointNameFragment nameFragment, CheckBox checkBox) {

        this.nameFragment = nameFragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (null != nameFragment.listener) {

            nameFragment.listener.onNameConfirmed(nameFragment.nameEditor.getText().toString(), checkBox.isChecked());
        }
    }
}
