/*
 * Broadcast receiver that, for any intent it receives, posts EnableInstallButtonRunnable to the UI
 * thread so the install button becomes usable again.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    class InstallReceiver extends BroadcastReceiver {
        final InstallFullAppFragment fragment;
        InstallReceiver(InstallFullAppFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            final Activity activity = fragment.getActivity();
            // Skips the update when the fragment has no activity, is not added, is detached or is
            // being removed, since its views may be gone.
            if (null != activity && fragment.isAdded() && !fragment.isDetached()
                    && !fragment.isRemoving()) {
                activity.runOnUiThread(new EnableInstallButtonRunnable(this));
            }
        }

    }
