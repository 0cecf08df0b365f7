/*
 * Posted to the UI thread once bound; it calls onServiceReady before setting the bound flag.
 */
package com.galmelor.pointer.lib.ui;

class ConnectedRunnable implements Runnable {
    final ServiceBoundConnection outer;

    ConnectedRunnable(ServiceBoundConnection outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        outer.activity.onServiceReady();
        outer.activity.isServiceBound = true;
    }
}
