/*
 * Dialog button listener that only cancels its dialog; the stored LocationMapActivity is not read
 * in this class.
 */
package com.galmelor.pointer.lib.ui;

import android.content.DialogInterface;

class LocationMapCancelListener implements DialogInterface.OnClickListener {

    final LocationMapActivity activity;

    LocationMapCancelListener(final LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
