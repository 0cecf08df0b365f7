package com.galmelor.pointer.edu.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;

/**
 * Handle permission denial by closing the activity.
 *
 */
class PermissionDeniedListener implements DialogInterface.OnClickListener {
    /**
     * The wrapping task.
     */
    final MainActivity.PermissionCheckTask permissionHandler;
    /**
     * The parent activity object.
     */
    final MainActivity activity;

    /**
     * Assign the parent activity and the wrapping tasks.
     *
     * @param permissionHandler the wrapping tasks.
     * @param activity          the parent activity object.
     */
    PermissionDeniedListener(MainActivity.PermissionCheckTask permissionHandler, MainActivity activity) {
        this.permissionHandler = permissionHandler;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface anInterface, int i) {
        // The toast is shown before finishing and stays on screen after the activity closes. The
        // app cannot run without the permissions.
        Toast.makeText(activity, R.string.no_permissions_no_run, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
