/*
 * Handles changes on the search field spinner. Every change, including losing the selection,
 * clears the earlier results, updates the activity's selected field and reloads suggestions.
 */
package com.galmelor.pointer.lib.ui;

import android.view.View;
import android.widget.AdapterView;

class SearchSpinnerListener implements AdapterView.OnItemSelectedListener {
    final SearchActivity.FieldLoadTask adapterListener;
    final SearchActivity activity;

    SearchSpinnerListener(final SearchActivity.FieldLoadTask adapterListener, final SearchActivity activity) {
        this.adapterListener = adapterListener;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The progress dialog is shown only when an item is selected; onNothingSelected does not
        // show it.
        activity.progressDialog.show();
        activity.resetResults();
        // Without table info, the spinner's item is used as the field name; with table info, the
        // position is looked up as a field name.
        if (activity.tableInfo == null) {
            activity.selectedField = (String) activity.fieldSpinner.getSelectedItem();
        } else {
            activity.selectedField = activity.tableInfo.getFieldName(position);
        }
        activity.loadSuggestions();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        activity.resetResults();
        activity.selectedField = null;
        activity.loadSuggestions();
    }
}
