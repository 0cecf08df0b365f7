/*
 * Clears the search activity's results when an adapter view's selection changes, unless a saved
 * selection position is pending, and also whenever the selection is lost.
 */
package com.galmelor.pointer.lib.ui;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SearchActivity.SuggestionLoadTask  itemListener;
    final SearchActivity activity;

    ItemSelectedListener(SearchActivity.SuggestionLoadTask itemListener,
                         SearchActivity activity) {
        this.itemListener = itemListener;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Results are only reset when no saved selection position is set
        if(AdapterView.INVALID_POSITION == activity.savedSelectionPos) {
            activity.resetResults();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Unlike onItemSelected, this ignores savedSelectionPos and always resets.
        activity.resetResults();
    }
}
