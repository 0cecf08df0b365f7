/*
 * Runnable that asks whether to open location settings, with No cancelling the dialog and Yes
 * handled by LocationSettingsClickListener. It shows nothing if the fragment is being removed when
 * it runs.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;

import com.galmelor.pointer.edu.R;

class LocationDisabledDialog implements Runnable {
    final LocationMapFragment fragment;
    final Activity activity;

    LocationDisabledDialog(LocationMapFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The fragment may be on its way out by the time this runs, and no dialog is shown then.
        if (fragment.isRemoving()) {
            return;
        }
        new AlertDialog.Builder(this.activity).
                setTitle(R.string.app_name).
                setMessage(R.string.location_disabled_question).
                setNegativeButton(android.R.string.no, new DialogCancelListener(this)).
                setPositiveButton(android.R.string.yes, new LocationSettingsClickListener(this)).
                show();
    }
}
