/*
 * Shows the update that the last sync recorded in UpdatePrefs, as its version and description
 * above an install button, and drives its download and install. onCreateView picks the button's
 * listener: the fragment itself when isDownloaded finds a finished APK, otherwise a
 * WriteStoragePermissionListener, whose permission request comes back to
 * onRequestPermissionsResult with code 3. A granted permission hands updateInfo to the host
 * activity, which must implement InstallListener, and disables the button. Between onStart and
 * onStop an InstallReceiver gets the local "apk_downloaded" broadcast; onClick sends the install
 * intent for the cached APK.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.response.UpdateInfo;
import com.galmelor.pointer.lib.services.HandleCompletedDownloadService;
import com.galmelor.pointer.lib.util.UpdatePrefs;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Offers the app update that the last sync stored in UpdatePrefs. The button first asks the host
 * to download the APK; once "apk_downloaded" arrives it installs the checked APK from the cache.
 */
public class InstallFullAppFragment extends Fragment implements View.OnClickListener {
    public interface InstallListener {
        void onInstallRequested(UpdateInfo update);
    }

    Button installButton;
    InstallListener installListener;
    UpdateInfo updateInfo;
    private final BroadcastReceiver installReceiver = new InstallReceiver(this);

    @Override
    public void onAttach(Context context) {
        // A host that cannot take install requests is rejected before super.onAttach runs, so the
        // fragment never attaches without a listener.
        if (context instanceof InstallListener) {
            super.onAttach(context);
            installListener = (InstallListener) context;
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so a permission result that arrives after detaching is dropped by the null check
        // in onRequestPermissionsResult.
        installListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final UpdatePrefs prefs = UpdatePrefs.getInstance(context);
        // Read once and shared by updateInfo and the text view; an empty version also makes
        // isDownloaded return false.
        final String version = prefs.getString("version", "");
        try {
            updateInfo = new AppInfo(this, prefs.getString("name", ""), prefs.getString("description", ""),
                    prefs.getString("checksum", ""), new URL(prefs.getString("url", "")), version);
        } catch (MalformedURLException e) {
            // left null: the listener reports that the update information is missing
            e.printStackTrace();
        }
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView textView = new TextView(context);
        textView.setText(version + "\n" + prefs.getString("description", ""));
        root.addView(textView);
        installButton = new Button(context);
        installButton.setText(R.string.install);
        // The listener is chosen once, when the view is made: with no finished download the first
        // press asks for storage permission rather than installing.
        installButton.setOnClickListener(isDownloaded(prefs) ? this
                : new WriteStoragePermissionListener(this, getActivity()));
        root.addView(installButton);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started and removed in onStop, so the receiver never outlives the
        // visible fragment and is never registered twice.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(installReceiver, new IntentFilter("apk_downloaded"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(installReceiver);
        super.onStop();
    }

    /**
     * Request code 3 comes from WriteStoragePermissionListener; a grant requests the download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, which a cancelled request can give, is treated as a refusal.
        if (3 == requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && null != installListener) {
            installListener.onInstallRequested(updateInfo);
            // Stops a second download request for the same update from this button.
            installButton.setEnabled(false);
        }
    }

    /**
     * Installs the downloaded APK.
     */
    @Override
    public void onClick(View v) {
        final UpdatePrefs prefs = UpdatePrefs.getInstance(v.getContext());
        // Checked again at click time, because the cached file can be deleted after the view was
        // made.
        if (isDownloaded(prefs)) {
            try {
                HandleCompletedDownloadService.getApkInstallIntent(
                        new File(prefs.getString("apk_in_cache_path")), v.getContext()).send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent is only logged; the button stays as it is.
                e.printStackTrace();
            }
        }
    }

    /**
     * HandleCompletedDownloadService sets downloaded_version only after the APK's SHA-256 matched.
     */
    private static boolean isDownloaded(UpdatePrefs prefs) {
        final String version = prefs.getString("version", "");
        final String path = prefs.getString("apk_in_cache_path");
        // All three must hold: for example version "2.1" with downloaded_version "2.0" gives
        // false, as does a matching version whose cached file is gone or whose path is not stored.
        return !"".equals(version) && version.equals(prefs.getString("downloaded_version", ""))
                && null != path && new File(path).exists();
    }
}
