package com.galmelor.pointer.edu.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener which just cancels the invoking dialog.
 *
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    /**
     * The parent activity object.
     */
    final MainActivity activity;

    /**
     * Sets the parent activity object.
     *
     * @param activity the parent activity object.
     */
    CancelDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Just cancels the parent dialog.
     *
     * @param anInterface the dialog interface.
     * @param i           unused.
     */
    @Override
    public void onClick(DialogInterface anInterface, int i) {
        // Cancelling, rather than dismissing, also runs any cancel listener set on the dialog.
        anInterface.cancel();
    }
}
