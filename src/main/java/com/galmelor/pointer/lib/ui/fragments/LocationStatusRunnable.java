/*
 * Posted by LocationStateReceiver; redraws the map fragment's location display through the
 * receiver's fragment reference.
 */
package com.galmelor.pointer.lib.ui.fragments;

class LocationStatusRunnable implements Runnable {

    final LocationStateReceiver owner;

    LocationStatusRunnable(LocationStateReceiver o){
        owner = o;
    }

    @Override
    public void run() {
        owner.fragment.refreshDisplay();
    }
}
