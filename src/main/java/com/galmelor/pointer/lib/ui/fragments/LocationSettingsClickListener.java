/*
 * Button listener for a LocationDisabledDialog. The which argument is ignored, so any button it is
 * attached to launches the settings screen and then closes the dialog that was clicked.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

    class LocationSettingsClickListener implements DialogInterface.OnClickListener {
        final LocationDisabledDialog dialog;

        LocationSettingsClickListener(LocationDisabledDialog d) {
            dialog = d;
        }

        @Override
        public void onClick(DialogInterface dialog1, int which) {
            // Opens the system location settings through the dialog's activity.
            this.dialog.activity.startActivity(new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            // Dismisses the clicked dialog only after the settings activity has been started.
            dialog1.dismiss();
        }
    }
