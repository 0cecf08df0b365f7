/*
 * Handles a click on the unique-range fragment by resetting its colour choice to the first range's
 * colour. It marks colours as not generated, re-enables the generate button, hides the reset
 * button, disables OK and empties the result list.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

import app.query.model.SpatialQuery;
import com.galmelor.pointer.lib.ui.adapters.UniqueRangeCursorAdapter;

class ClearResultsClickListener implements View.OnClickListener {

    final SpatialQueryUniqueRangeFragment fragment;
    final SpatialQuery cursor;

    ClearResultsClickListener(SpatialQueryUniqueRangeFragment fragment1, SpatialQuery cursor1){
        fragment = fragment1;
        cursor = cursor1;
    }

    @Override
    public void onClick(View view) {
        // A null query or a query with zero ranges leaves everything untouched, since getRange(0)
        // needs at least one range.
        if ( cursor!=null && cursor.countRanges()>0){
            fragment.selectedColor.color = cursor.getRange(0).getColor();
            fragment.selectedColor.enabled = true;
            fragment.hasSelectedColor = true;
            fragment.colorsGenerated = false;

            if (fragment.okItem != null){
                fragment.okItem.setEnabled(false);
            }
            fragment.generateButton.setEnabled(true);
            fragment.resetColorButton.setVisibility(View.GONE);
            fragment.colorPreview.setBackgroundColor(fragment.selectedColor.color);
            UniqueRangeCursorAdapter adapter = (UniqueRangeCursorAdapter)fragment.getListAdapter();
            if (adapter != null){
                // Swapping in a null cursor clears the listed results; a fragment with no list
                // adapter skips this step.
                adapter.swapCursor(null);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
