package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class MapResetClickListener implements View.OnClickListener {

    final LocationMapFragment fragment;

    MapResetClickListener(LocationMapFragment f){
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        // Needs a view, a project and a known location; the recentred state is saved only if one
        // comes back.
        if (fragment.drawingView != null && fragment.project != null && fragment.lastLocation != null){
            fragment.drawingView.setLocation(fragment.locationX, fragment.locationY);

            float[] rs = fragment.drawingView.getMapState();

            if (rs != null){
                fragment.project.setTransform(rs);
            }
        }
    }
}
