/*
 * Runs on the UI thread to restore the fragment's install button: it resets the label to the
 * install string, returns click handling to the fragment and enables the button again.
 */
package com.galmelor.pointer.lib.auth.ui;

import com.galmelor.pointer.edu.R;

class EnableInstallButtonRunnable implements Runnable {
    final InstallReceiver receiver;

    EnableInstallButtonRunnable(InstallReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.fragment.installButton.setText(R.string.install);
        receiver.fragment.installButton.setOnClickListener(receiver.fragment);
        receiver.fragment.installButton.setEnabled(true);
    }
}
