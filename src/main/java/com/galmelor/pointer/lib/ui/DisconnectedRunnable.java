/*
 * Posted to the UI thread on disconnect; it notifies the activity first, then drops the service
 * reference and clears the bound flag.
 */
package com.galmelor.pointer.lib.ui;

class DisconnectedRunnable implements Runnable {
    final ServiceBoundConnection outer;

    DisconnectedRunnable(ServiceBoundConnection outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        outer.activity.onServiceReleased();
        outer.activity.utmLocationService = null;
        outer.activity.isServiceBound = false;
    }
}
