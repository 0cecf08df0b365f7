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
        // Only a true "result" extra acts, and a missing extra counts as false. The index passed
        // is -1, not a row position.
        if (resultIntent.getBooleanExtra("result", false)) {
            dispatcher.fragment.onServiceActionSelected(-1);
        }
    }
}
