/*
 * Posted task that shows the map fragment's progress bar and the loading message, and does nothing
 * while the progress bar is null.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;
import android.widget.ProgressBar;

import com.galmelor.pointer.edu.R;

class ShowLoadingRunnable implements Runnable {

    final LocationMapFragment fragment;

    ShowLoadingRunnable(LocationMapFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {

        ProgressBar progressBar = fragment.progressBar;

        // Only the progress bar is checked; statusText is used without its own check.
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
            fragment.statusText.setText(R.string.loading);
        }
    }
}
