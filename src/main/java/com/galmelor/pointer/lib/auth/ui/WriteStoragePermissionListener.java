package com.galmelor.pointer.lib.auth.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

class WriteStoragePermissionListener implements View.OnClickListener {
    final InstallFullAppFragment fragment;
    final Activity activity;

    WriteStoragePermissionListener(InstallFullAppFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens without an install listener. With storage permission the install is
        // requested and the button disabled to stop repeats; otherwise only permission is
        // requested, with code 3. From Android 10 DownloadManager writes to Downloads without it
        // (the manifest asks for it only up to API 28).
        if (null != fragment.installListener) {
            if (Build.VERSION.SDK_INT >= 29 || PackageManager.PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                fragment.installListener.onInstallRequested(fragment.updateInfo);
                fragment.installButton.setEnabled(false);
            } else {
                fragment.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        3);
            }
        }
    }
}
