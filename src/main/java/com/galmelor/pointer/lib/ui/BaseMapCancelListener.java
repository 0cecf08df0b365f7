/*
 * Dialog button listener that cancels the dialog it belongs to; the stored BaseMapActivity is not
 * read in this class.
 */
package com.galmelor.pointer.lib.ui;

import android.content.DialogInterface;

class BaseMapCancelListener implements DialogInterface.OnClickListener {

    final BaseMapActivity activity;

    BaseMapCancelListener(BaseMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
