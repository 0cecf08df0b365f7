/*
 * Dialog button listener that cancels its dialog and does nothing else; the LocationMapActivity
 * reference is held but not read.
 */
package com.galmelor.pointer.lib.ui;

import android.content.DialogInterface;

class LocationMapCloseListener implements DialogInterface.OnClickListener {

    final LocationMapActivity activity;

    LocationMapCloseListener(final LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
