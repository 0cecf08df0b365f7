package com.galmelor.pointer.lib.ui.fragments;

import android.content.Intent;

class ResultRunnable implements Runnable {
    
    final RecentProjectsReceiver dispatcher;
    
    final Intent resultIntent;

    ResultRunnable(RecentProjectsReceiver dispatcher, Intent result) {
        this.dispatcher = dispatcher;
        this.resultIntent = result;
    }
    
    @Override public void run() {
        // Only a true "result" extra acts, and a missing extra counts as false. The id passed
        // is -1, which selects the open project.
        if (resultIntent.getBooleanExtra("result", false)) {
            dispatcher.fragment.reloadProjects(-1);
        }
    }
}
