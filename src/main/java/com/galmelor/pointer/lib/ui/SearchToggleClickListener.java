/*
 * Click listener that hides the soft keyboard from the ident input field when an ident search is
 * active, then starts the search.
 */
package com.galmelor.pointer.lib.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchToggleClickListener implements View.OnClickListener {

    final SearchActivity activity;

    SearchToggleClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        if (activity.isIdentSearch() && null != activity.identInput) {
            final InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null, so the keyboard is hidden only when a manager is
            // found; the search starts in either case.
            if (null != imm) {
                imm.hideSoftInputFromWindow(activity.identInput.getWindowToken(), 0);
            }
        }
        activity.startSearch();
    }
}
