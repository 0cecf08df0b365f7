package com.galmelor.pointer.edu.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener which cancels the invoking dialog.
 *
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * The parent activity object.
     */
    final MainActivity activity;

    /**
     * Assign the parent activity.
     *
     * @param activity the parent activity object.
     */
    DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancel the parent dialog.
     *
     * @param anInterface the parent dialog.
     * @param i           unused.
     */
    @Override
    public void onClick(DialogInterface anInterface, int i) {
        // Cancel also runs any cancel listener on the dialog before dismissing it.
        anInterface.cancel();
    }
}
