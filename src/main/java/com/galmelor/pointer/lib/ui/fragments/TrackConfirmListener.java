/*
 * Confirm button handler for the track picker: it reports the single checked track with the
 * checkbox state and zoom mode, then closes the dialog.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.galmelor.pointer.lib.services.TrackDataToCacheService;

class TrackConfirmListener implements View.OnClickListener {
    TrackConfirmListener(SelectTrackFragment ownerFragment, CheckBox checkBox, Spinner spinner) {
        fragment = ownerFragment;
        this.checkBox = checkBox;
        this.spinner = spinner;
    }

    public void onClick(View view) {
        final long[] ids = fragment.listView.getCheckedItemIds();
        // Only exactly one checked row is reported; none or several just dismiss. The row id is
        // narrowed to int, and the spinner position becomes a ZoomMode through fromValue.
        if (fragment.listener != null && ids != null && 1 == ids.length) {
            fragment.listener.onTrackSelected((int) ids[0], checkBox.isChecked(),
                    TrackDataToCacheService.ZoomMode.fromValue(spinner.getSelectedItemPosition()));
        }
        fragment.dismiss();
    }

    final SelectTrackFragment fragment;
    final CheckBox checkBox;
    final Spinner spinner;
}
