/*
 * Runnable whose run method has an empty body, so posting it changes nothing.
 */
package com.galmelor.pointer.lib.auth.ui;

class NoOpRunnable implements Runnable {
    final SyncStatusReceiver receiver;

    NoOpRunnable(SyncStatusReceiver receiver) {

        this.receiver = receiver;
    }

    @Override
    public void run() {
    }

}
