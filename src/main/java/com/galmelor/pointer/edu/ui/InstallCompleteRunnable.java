package com.galmelor.pointer.edu.ui;

/**
 * Handle installation completion broadcast event on the UI thread.
 *
 */
class InstallCompleteRunnable implements Runnable {
    /**
     * The parent receiver class reference.
     */
    final InstallCompleteReceiver receiver;

    /**
     * Set the parent receiver class reference.
     *
     * @param receiver the parent receiver class reference.
     */
    InstallCompleteRunnable(InstallCompleteReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Refreshing the project list touches views, so it runs on the UI thread.
        receiver.activity.refreshProjects();
    }
}
