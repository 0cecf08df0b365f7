/*
 * Click handler that logs the current selection size, counting a null feature list as 0, then asks
 * the fragment's listener, if set, to clear the selection.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.util.Log;
import android.view.View;

class SelectionLogListener implements View.OnClickListener {
    SelectionLogListener(SelectedFeaturesFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public void onClick(View view) {
        final int size = fragment.features == null ? 0:fragment.features.size();
        Log.v("SelectedFeatures", "selection size " + size);
        if (fragment.listener != null) {
            fragment.listener.onSelectionCleared();
        }
    }

    final SelectedFeaturesFragment fragment;
}
