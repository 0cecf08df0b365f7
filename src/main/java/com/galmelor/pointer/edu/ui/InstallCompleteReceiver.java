package com.galmelor.pointer.edu.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installation completion broadcast receiver which refreshes the parent
 * activity on success.
 *
 */
class InstallCompleteReceiver extends BroadcastReceiver {
    /**
     * The parent activity object.
     */
    final MainActivity activity;

    /**
     * Assign the parent activity object.
     *
     * @param activity the parent activity object.
     */
    InstallCompleteReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "result" extra counts as failure, and nothing is refreshed.
        if (intent != null
                && "com.galmelor.pointer.end_install".equals(intent.getAction())
                && intent.getBooleanExtra("result", false)) {
            // runOnUiThread runs the task at once if already on the UI thread; otherwise it posts
            // it.
            activity.runOnUiThread(new InstallCompleteRunnable(this));
        }
    }
}
