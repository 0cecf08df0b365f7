package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.view.View;

/**
 * Ends the drawing status that ShowDrawingStatusRunnable shows: hides the progress bar and puts
 * the status line back as the recording state has it (the selected area, or empty while tracking).
 */
class RecordingStateRunnable implements Runnable {

    final LocationMapFragment mapFragment;
    final Activity activity;

    RecordingStateRunnable(LocationMapFragment mapFragment, Activity activity) {

        this.mapFragment = mapFragment;
        this.activity = activity;
    }

    @Override
    public void run() {

        if (null != mapFragment.progressBar) {

            mapFragment.progressBar.setVisibility(View.INVISIBLE);
        }

        new UpdateAreaStatusRunnable(mapFragment, activity).run();
    }
}
