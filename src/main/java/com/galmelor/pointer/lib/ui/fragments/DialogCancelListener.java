package com.galmelor.pointer.lib.ui.fragments;

import android.content.DialogInterface;

/**
 * Cancels the clicked dialog when the No button of LocationDisabledDialog is pressed.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final LocationDisabledDialog dialog;

    DialogCancelListener(LocationDisabledDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
