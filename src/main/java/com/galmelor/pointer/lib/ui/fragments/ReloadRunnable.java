/*
 * Carries the project id from ProjectIdReceiver to the UI thread, where it asks the receiver's
 * fragment to reload its projects.
 */
package com.galmelor.pointer.lib.ui.fragments;

class ReloadRunnable implements Runnable {
    final int projectId;
    final ProjectIdReceiver receiver;

    ReloadRunnable(ProjectIdReceiver receiver, int projectId) {
        this.receiver = receiver;
        this.projectId = projectId;
    }

    @Override
    public void run() {
        receiver.fragment.reloadProjects(projectId);
    }
}
