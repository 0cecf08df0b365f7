package com.galmelor.pointer.lib.android.preferences;

import android.view.View;

/**
 * An on-click listener for the navigation button of the activity.
 */
class BackClickListener implements View.OnClickListener {

    final PreferenceCompatActivity activity;

    BackClickListener(PreferenceCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The toolbar navigation button ends the settings activity.
        activity.finish();
    }
}
