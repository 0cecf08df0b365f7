/*
 * Dialog button handler that cancels the dialog it was clicked on, whatever button index arrives.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final AuthenticatorActivity activity;
    CancelDialogListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
