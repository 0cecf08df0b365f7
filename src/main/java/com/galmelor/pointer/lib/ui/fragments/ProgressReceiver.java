/*
 * Applies progress broadcasts to a LockedProjectFragment, but only broadcasts whose project id
 * matches the fragment's argument. An intent carrying a progress value switches the bar to
 * determinate mode with the given max and progress and may replace the status text. Any other
 * matching intent makes the bar indeterminate.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ProgressReceiver extends BroadcastReceiver {

    final LockedProjectFragment fragment;

    ProgressReceiver(LockedProjectFragment fragment) {

        super();

        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        // Intents without extras, without a project id, or for another project are ignored.
        if (null == bundle) {

            return;
        }

        int projectId = intent.getIntExtra("com.galmelor.pointer.project_id", -1);

        if (-1 == projectId) {

            return;
        }

        Bundle args = fragment.getArguments();

        if (args.getInt("com.galmelor.pointer.project_id", -1) != projectId) {

            return;
        }

        if (intent.hasExtra("com.galmelor.pointer.progress")) {

            fragment.progressBar.setIndeterminate(false);
            // Max defaults to 1 when missing, so a progress of 1 then fills the bar.
            fragment.progressBar.setMax(intent.getIntExtra("com.galmelor.pointer.max", 1));
            fragment.progressBar.setProgress(intent.getIntExtra("com.galmelor.pointer.progress", 0));

            String statusMessage = intent.getStringExtra("com.galmelor.pointer.status_message");

            if (null != statusMessage) {

                fragment.setStatusMessage(statusMessage);
            }

        } else {

            fragment.progressBar.setIndeterminate(true);
        }
    }
}
