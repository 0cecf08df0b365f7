/*
 * Seek bar listener that sets the map's label text scale and refreshes the scale caption.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.text.Html;
import android.widget.SeekBar;

import com.galmelor.pointer.edu.R;

class LabelScaleSeekListener implements SeekBar.OnSeekBarChangeListener {
    LabelScaleSeekListener(BaseMapFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags change the scale; progress p maps to (p+1)/10, so 0 gives 0.1 and 9
        // gives 1.0.
        if (b) {
            fragment.drawingView.setTextScale((1.0F * (float) (i+1)) / 10F);
            fragment.labelsScaleLayout.show();
        }
        // The caption is refreshed on every progress change, including programmatic ones.
        fragment.labelsScaleText.setText(Html.fromHtml(fragment.getString(R.string.map_labels_scale, fragment.drawingView.getTextScale())));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {}

    final BaseMapFragment fragment;
}
