/*
 * Long-press handler for the selected-features list. It takes the row's DrawingView.Selection and
 * the String tag on the row's id-value view, and reports both to the fragment's listener through
 * onLayerSelected.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.drawing.view.DrawingView;

class FeatureLongClickListener implements AdapterView.OnItemLongClickListener {
    FeatureLongClickListener(SelectedFeaturesFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        final SelectedFeaturesFragment.FeatureListAdapter adapter =
                (SelectedFeaturesFragment.FeatureListAdapter) fragment.getListAdapter();
        if (adapter != null && fragment.listener != null) {
            final DrawingView.Selection feature = (DrawingView.Selection) adapter.getItem(i);
            if (feature != null) {
                final Object key = view.findViewById(R.id.textViewFeatureInfoIdValue).getTag();
                // A missing or non-String tag stops here, so such rows report nothing.
                if (key instanceof String) {
                    fragment.listener.onLayerSelected(feature.getKey(), (String) key);
                }
            }
        }
        // Returning true consumes the long press even when nothing was reported.
        return true;
    }

    final SelectedFeaturesFragment fragment;
}
