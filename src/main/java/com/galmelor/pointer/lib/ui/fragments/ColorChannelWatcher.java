/*
 * Watches the ARGB channel fields of a ColorPickerFragment and, after each edit, rebuilds the
 * color from all four fields and passes it to setColor. Out-of-range or non-numeric input resets
 * the edited text to "0". The caret position is saved before setColor and put back afterwards.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.TextView;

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
            // Each channel must be 0–255; a value such as 256 or -1 resets this field to "0"
            // rather than being clamped.
            if (i < 0 || 255 < i) {
                editable.clear();
                editable.append("0");
                return;
            }
            final int color = Color.argb(
                    Integer.parseInt(fragment.alphaField.getText().toString()),
                    Integer.parseInt(fragment.redField.getText().toString()),
                    Integer.parseInt(fragment.greenField.getText().toString()),
                    Integer.parseInt(fragment.blueField.getText().toString()));
            // The caret and the edited field are captured before setColor, so the caret can be
            // restored if setColor rewrites the field's text.
            final int cursor = Selection.getSelectionEnd(editable);
            final TextView edited = editedField(editable);
            fragment.setColor(color);
            if (edited != null && edited.getText() instanceof Spannable) {
                Spannable text = (Spannable) edited.getText();
                // Clamps the saved caret to the new text length, e.g. a caret at 3 in text that is
                // now "7" lands at 1.
                Selection.setSelection(text, Math.max(0, Math.min(cursor, text.length())));
            }
        } catch (NumberFormatException numberformatexception) {
            editable.clear();
            editable.append("0");
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    private TextView editedField(Editable editable) {
        TextView[] fields = {fragment.alphaField, fragment.redField, fragment.greenField, fragment.blueField};
        for (TextView field : fields) {
            // Identity comparison: finds the field that owns this exact Editable instance, or
            // returns null if none does.
            if (field.getText() == editable) {
                return field;
            }
        }
        return null;
    }

    final ColorPickerFragment fragment;
}
