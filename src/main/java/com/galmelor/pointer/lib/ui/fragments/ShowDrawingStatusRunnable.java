/*
 * Posted task that sets the map fragment's status to the drawing message and shows the progress
 * bar only while the labels scale layout is not visible.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

import com.galmelor.pointer.edu.R;

class ShowDrawingStatusRunnable implements Runnable {

    final LocationMapFragment mapFragment;

    ShowDrawingStatusRunnable(LocationMapFragment mapFragment) {

        this.mapFragment = mapFragment;
    }

    @Override
    public void run() {

        mapFragment.statusText.setText(R.string.drawing);

        if (View.VISIBLE != mapFragment.labelsScaleLayout.getVisibility()) {

            mapFragment.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
