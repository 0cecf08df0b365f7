/*
 * Holds a SearchActivity as a BooleanAsyncTask callback and declares no methods of its own.
 */
package com.galmelor.pointer.lib.ui;

import com.galmelor.pointer.lib.util.BooleanAsyncTask;

/**
 * Callback bound to the search activity.
 */
class SearchActivityCallback implements BooleanAsyncTask.Callback {

    final SearchActivity activity;

    SearchActivityCallback(SearchActivity activity) {
        this.activity = activity;
    }
}
