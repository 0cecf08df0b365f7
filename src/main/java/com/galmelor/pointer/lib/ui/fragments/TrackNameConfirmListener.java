/*
 * Confirm listener for TrackNameFragment that reports a track rename to the fragment's callbacks.
 * The edit text and check box are read at click time, so they reflect what the user last entered.
 * The name is fixed when the listener is built.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.DialogInterface;
import android.widget.CheckBox;

    class TrackNameConfirmListener implements DialogInterface.OnClickListener {
        final TrackNameFragment fragment;
        final CheckBox checkBox;
        final String name;

        TrackNameConfirmListener(TrackNameFragment f, CheckBox checkbox,
                                 String n) {
            fragment = f;
            checkBox = checkbox;
            name = n;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no callbacks set, the click reports nothing.
            if (fragment.callbacks != null) {
                // Passes the edited name, the don't-show-again check box, and the name given at
                // construction.
                fragment.callbacks
                        .onTrackRenamed(fragment.nameEdit.getText().toString(),
                                checkBox.isChecked(), name);
            }
        }
    }
