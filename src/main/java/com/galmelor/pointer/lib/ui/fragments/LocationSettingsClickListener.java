package com.galmelor.pointer.lib.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

    class LocationSettingsClickListener implements DialogInterface.OnClickListener {
        final LocationSettingsPrompt dialog;

        LocationSettingsClickListener(LocationSettingsPrompt d) {
            dialog = d;
        }

        @Override
        public void onClick(DialogInterface dialog1, int which) {
            // Opens the system location settings through the prompt's host.
            this.dialog.host.startActivity(new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            // The dialog is dismissed after the settings screen is started.
            dialog1.dismiss();
        }
    }
