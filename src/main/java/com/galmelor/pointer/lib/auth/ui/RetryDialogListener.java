/*
 * Retry button handler that starts a new AuthenticatorActivity.RetryTask for the activity and then
 * dismisses the dialog; each tap runs a fresh task.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final AuthenticatorActivity activity;
    RetryDialogListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new AuthenticatorActivity.RetryTask(activity).execute();
        dialog.dismiss();
    }
}
