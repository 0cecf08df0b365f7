package com.galmelor.pointer.lib.ui.fragments;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class ColorChannelWatcher implements TextWatcher {
    ColorChannelWatcher(ColorPickerFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public void afterTextChanged(Editable editable) {
        // Skipped while suppressDepth is positive, so edits made in that state never reach setColor.
        if (fragment.suppressDepth > 0) {
            return;
        }
        try {
            int i = Integer.parseInt(editable.toString());
            if (i < 0 || 255 < i) {
                // A value outside 0..255 becomes "0". Editing here re-runs this watcher, which
                // then applies 0.
                editable.clear();
                editable.append("0");
                return;
            }
            final int color = Color.argb(
                    Integer.parseInt(fragment.alphaField.getText().toString()),
                    Integer.parseInt(fragment.redField.getText().toString()),
                    Integer.parseInt(fragment.greenField.getText().toString()),
                    Integer.parseInt(fragment.blueField.getText().toString()));
            fragment.setColor(color);
        } catch (NumberFormatException numberformatexception) {
            editable.clear();
            editable.append("0");
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    final ColorPickerFragment fragment;
}
