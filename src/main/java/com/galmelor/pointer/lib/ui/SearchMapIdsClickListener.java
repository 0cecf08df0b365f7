/*
 * Click listener that starts a ResultFinishTask for the search activity, unless one is already
 * stored in searchTask or no layer is selected.
 */
package com.galmelor.pointer.lib.ui;

import android.util.Log;
import android.view.View;

class SearchMapIdsClickListener implements View.OnClickListener {

    final SearchActivity activity;

    SearchMapIdsClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // searchTask works as a busy flag: a second click while it is set only logs and returns.
        if (null != activity.searchTask) {
            Log.d("Search", "Attempt to get map ids while another loader is running");
            return;
        }

        if (!activity.hasLayerSelected()) {
            return;
        }

        activity.searchTask = new SearchActivity.ResultFinishTask(activity);
        ((SearchActivity.ResultFinishTask) activity.searchTask).execute();
    }
}
