/*
 * Checks the search input after each edit and enables the search button only for acceptable text.
 * In ident mode the whole text must match Version.VERSION_PATTERN, and a mismatch puts an error on
 * identInput; in other modes any non-empty text is accepted.
 */
package com.galmelor.pointer.lib.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.format.Version;
import com.galmelor.pointer.edu.R;

class SearchTextWatcher implements TextWatcher {
    final SearchActivity.SuggestionLoadTask queryHolder;
    final boolean identMode;
    final SearchActivity activity;
    final SearchActivity.SuggestionCursorAdapter filterAdapter;

    SearchTextWatcher(SearchActivity.SuggestionLoadTask queryHolder, boolean identMode, SearchActivity activity, SearchActivity.SuggestionCursorAdapter filterAdapter) {
        this.queryHolder = queryHolder;
        this.identMode = identMode;
        this.activity = activity;
        this.filterAdapter = filterAdapter;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean searchAllowed = s != null;
        if (searchAllowed) {
            String value = s.toString();
            if (identMode) {
                boolean matches = Version.VERSION_PATTERN.matcher(value).matches();
                activity.identInput.setError(matches ? null : activity.getString(R.string.search_invalid_ident));
                searchAllowed = matches;
            } else {
                searchAllowed = !"".equals(s.toString());
            }
            // Filtering runs even when validation fails, so the suggestions follow partial input.
            filterAdapter.getFilter().filter(s);
        }
        // Results are cleared on every edit, including null text, which also leaves searchAllowed
        // false and disables the button.
        activity.resetResults();

        activity.searchButton.setEnabled(searchAllowed);
    }
}
