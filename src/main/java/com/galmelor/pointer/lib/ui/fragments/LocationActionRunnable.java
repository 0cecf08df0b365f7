/*
 * Refreshes map menus after a location action: always the centre item, the recording item for
 * START or STOP, and the GPS item plus area status for DISABLE.
 */
package com.galmelor.pointer.lib.ui.fragments;

class LocationActionRunnable implements Runnable {

    final LocationMapFragment fragment;
    final String action;

    LocationActionRunnable(LocationMapFragment f, String action1){
        fragment = f;
        action = action1;
    }
    @Override
    public void run() {
        fragment.updateCenterMenu();
        // Matching is case-insensitive, and any other action, including null, updates only the
        // centre menu.
        if ("STOP".equalsIgnoreCase(action)){
            fragment.updateRecordingMenu();
        } else if ("START".equalsIgnoreCase(action)){
            fragment.updateRecordingMenu();
        } else if ("DISABLE".equalsIgnoreCase(action)){
            fragment.updateGpsMenu();
            fragment.updateAreaStatus();
        }
    }
}
