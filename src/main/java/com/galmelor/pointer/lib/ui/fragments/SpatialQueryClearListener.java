/*
 * Click handler that tells the unique-range fragment's callbacks the range changed; with no
 * callbacks set the click does nothing.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class SpatialQueryClearListener implements View.OnClickListener {

    final SpatialQueryUniqueRangeFragment fragment;

    SpatialQueryClearListener(SpatialQueryUniqueRangeFragment fragment1){
        fragment = fragment1;
    }

    @Override
    public void onClick(View view) {
        if (fragment.callbacks != null) {
            fragment.callbacks.onRangeChanged();
        }
    }
}
