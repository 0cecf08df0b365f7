/*
 * Dialog button listener that dismisses its dialog; the LocationMapActivity it keeps is not read
 * in this class.
 */
package com.galmelor.pointer.lib.ui;

import android.content.DialogInterface;

class LocationMapDismissListener implements DialogInterface.OnClickListener {

    final LocationMapActivity activity;

    LocationMapDismissListener(final LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
