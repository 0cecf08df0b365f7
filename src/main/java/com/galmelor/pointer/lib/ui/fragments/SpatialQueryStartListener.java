/*
 * Starts colour generation for the unique-range fragment by creating a GenerateColorsTask, storing
 * it in the fragment and executing it.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class SpatialQueryStartListener implements View.OnClickListener {

    final SpatialQueryUniqueRangeFragment fragment;

    SpatialQueryStartListener(SpatialQueryUniqueRangeFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public void onClick(View view) {
        // While colorTask is non-null, further clicks start nothing, so at most one task is
        // launched until the field is cleared.
        if (fragment.colorTask ==null){
            fragment.colorTask = new SpatialQueryUniqueRangeFragment.GenerateColorsTask(fragment);
            ((SpatialQueryUniqueRangeFragment.GenerateColorsTask) fragment.colorTask).execute();
        }
    }
}
