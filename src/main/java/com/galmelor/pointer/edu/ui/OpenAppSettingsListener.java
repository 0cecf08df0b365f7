package com.galmelor.pointer.edu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;

/**
 * Go to application settings page.
 *
 */
class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    /**
     * The wrapping AsyncTask.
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
    OpenAppSettingsListener(MainActivity.PermissionCheckTask permissionHandler, MainActivity activity) {
        this.permissionHandler = permissionHandler;
        this.activity = activity;
    }

    /**
     * Open the application settings page in the system settings and stop application.
     *
     * @param anInterface the parent dialog.
     * @param i           unused.
     */
    @Override
    public void onClick(DialogInterface anInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI followed by this package name opens this app's own details page.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
        Toast.makeText(activity, R.string.please_start_again_after_granting_permissions, Toast.LENGTH_LONG).show();
        // The activity finishes right after opening settings. Permissions are checked again only
        // on the next start, as the toast asks.
        activity.finish();
    }
}
