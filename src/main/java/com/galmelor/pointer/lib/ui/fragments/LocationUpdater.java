/*
 * Applies one UTM position fix to a LocationMapFragment. It stores the point and shows its
 * formatted info, with scale as the accuracy. It then converts the point to map coordinates
 * relative to the project origin, optionally centers the map and saves its transform to the
 * project. Finally it draws the position marker with its accuracy, requests a render when the
 * marker is on screen, and starts a TrackLoadTask.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.widget.TextView;

import com.galmelor.pointer.lib.projections.utm.UtmPointInt;

class LocationUpdater implements Runnable {

    final LocationMapFragment fragment;

    final UtmPointInt point;

    final Activity activity;

    final Float scale;

    LocationUpdater(final LocationMapFragment fragment,
                    final UtmPointInt point, final Activity activity,
                    final Float scale) {
        this.fragment = fragment;
        this.point = point;
        this.activity = activity;
        this.scale = scale;
    }

    @Override
    public void run() {
        fragment.lastLocation = point;

        fragment.statusText.setVisibility(TextView.VISIBLE);
        fragment.statusText
                .setText(fragment
                        .formatLocationInfo(activity, point,
                                scale));
        fragment.accuracy = scale;
        // The origin is read lazily from the project. Without one, the method stops after the
        // status text and draws nothing.
        if (null == fragment.origin) {
            fragment.origin = fragment.project
                    .getValues();
        }
        if (null == fragment.origin)
            return;
        // origin[0] is east and origin[1] is north. For example, east 500100 with origin east
        // 500000 gives x = 100.
        fragment.locationY = (float) (point.north - fragment.origin[1]);
        fragment.locationX = (float) (point.east - fragment.origin[0]);
        if (fragment.centerToLocation) {
            fragment.drawingView.setLocation(
                    fragment.locationX,
                    fragment.locationY);
            // After centering, the map state is saved as the project's transform so the view can
            // be restored.
            final float[] scaleFactor = fragment.drawingView.getMapState();
            if (null != scaleFactor)
                fragment.project.setTransform(scaleFactor);
        }

        fragment.drawingView.setLocation(
                fragment.locationX,
                fragment.locationY,
                fragment.accuracy);
        // A render is requested only when the marker falls inside the visible screen area.
        if (fragment.drawingView.getScreenArea()
                .contains(fragment.locationX,
                        fragment.locationY)) {
            fragment.drawingView.requestRender();
        }
        new LocationMapFragment.TrackLoadTask(fragment).execute();
    }

}
