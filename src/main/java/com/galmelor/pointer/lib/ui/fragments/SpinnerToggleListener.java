/*
 * Keeps a spinner's enabled state in step with a compound button: checking the button enables the
 * spinner, and unchecking it disables the spinner.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.widget.CompoundButton;
import android.widget.Spinner;

class SpinnerToggleListener implements CompoundButton.OnCheckedChangeListener {
    SpinnerToggleListener(SelectTrackFragment ownerFragment, Spinner spinner) {
        fragment = ownerFragment;
        this.spinner = spinner;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        spinner.setEnabled(b);
    }

    final SelectTrackFragment fragment;
    final Spinner spinner;
}
