/*
 * Refreshes the map fragment's GPS menu item first and then its centre menu item.
 */
package com.galmelor.pointer.lib.ui.fragments;

class LocationRefreshRunnable implements Runnable {

    final LocationMapFragment fragment;

    LocationRefreshRunnable(LocationMapFragment fragment1){
        fragment = fragment1;
    }

    @Override
    public void run() {
        fragment.updateGpsMenu();
        fragment.updateCenterMenu();
    }

}
