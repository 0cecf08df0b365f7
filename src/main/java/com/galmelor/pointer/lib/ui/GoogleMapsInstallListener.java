/*
 * Dialog button listener that opens the store page of the Google Maps app and tells the user to
 * tap again once it is installed.
 */
package com.galmelor.pointer.lib.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;

class GoogleMapsInstallListener implements DialogInterface.OnClickListener {

    final BaseMapActivity activity;

    GoogleMapsInstallListener(BaseMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
            activity.startActivity(intent);
            Toast.makeText(activity, R.string.tap_again_to_show_selection_on_google_maps, Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.could_not_install_google_maps, Toast.LENGTH_SHORT).show();
        }
    }
}
