/*
 * Handles DownloadManager completion broadcasts and tells an app update download apart from a
 * project download. onHandleWork reads the download's status and local URI. When the stored update
 * preferences name this download id, it copies the file into the external cache, checks its
 * SHA-256 against the stored checksum and posts either an install notice or an invalid-APK notice.
 * Any other completed download goes to the project store unless the app runs as the demo edition.
 * getApkInstallIntent builds the tap action for the install notice.
 */
package com.galmelor.pointer.lib.services;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.ProjectStore;
import com.galmelor.pointer.lib.util.DataUtils;
import com.galmelor.pointer.lib.util.UpdatePrefs;

import copy.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

public class HandleCompletedDownloadService extends JobIntentService {
    /**
     * Keeps the first 23 characters of the class name, the longest log tag that older Android
     * releases accept.
     */
    private static final String TAG = HandleCompletedDownloadService.class.getSimpleName().substring(0, 23);
    private static final Pattern digitsPattern = Pattern.compile("\\d+");

    /**
     * From API 24 on, a file URI handed to another app raises FileUriExposedException, so the file
     * is shared through the app's FileProvider with a read grant; older releases get a plain file
     * URI with the APK MIME type, and both branches use request code 0 and no flags.
     */
    public static PendingIntent getApkInstallIntent(final File file, final Context context) {
        PendingIntent result;
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
            final Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                    .setData(apkUri)
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            result = PendingIntent.getActivity(context, 0, intent, 0);
        } else {
            Intent installIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result = PendingIntent.getActivity(context.getApplicationContext(), 0, installIntent, 0);
        }
        return result;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            ProjectStore ps = com.galmelor.pointer.lib.project.ProjectFactoryHolder.getFactory().createProjectStore(this);
            // 0 is taken as the missing-id marker, so such a broadcast is ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (0 == id) {
                return;
            }
            Log.v(TAG, "Download of " + id + " completed");
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            // get download uri
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (null == dm) {
                Log.e(TAG, "Could not get DownloadManager");
                return;
            }
            // Status, remote URI and local URI are copied out and the cursor is closed before any
            // file work; if no row matches, the job ends.
            Cursor dmCursor = dm.query(query);
            int status;
            String downloadUri, downloadLocalUri;
            try {
                if (false == dmCursor.moveToFirst()) {
                    Log.e(TAG, "Can't find 'completed' download " + id);
                    return;
                }
                status = dmCursor.getInt(dmCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                downloadUri = dmCursor.getString(dmCursor.getColumnIndex(DownloadManager.COLUMN_URI));
                downloadLocalUri = dmCursor.getString(dmCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            } finally {
                dmCursor.close();
            }
            try {
                UpdatePrefs prefs = UpdatePrefs.getInstance(this);
                // check if app update downloaded
                boolean isApkDownload = prefs.getBoolean("update", false);
                if (isApkDownload) {
                    long updateId = prefs.getLong("id", 0);
                    Log.v(TAG, "update id " + updateId + " " + status + " " + downloadUri);
                    // 0 means we handled download already!
                    if (0 < updateId && updateId == id) {
                        prefs.putLong("id", 0);
                        try {
                            // A download that did not succeed posts nothing, but its id is still
                            // cleared.
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                Uri uri = Uri.parse(downloadLocalUri);
                                NotificationCompat.Builder nb;
                                String downloadedFileName = prefs.getString("name", "");
                                if (!"".equals(downloadedFileName)) {
                                    // Any file with the same name is deleted first, and then the
                                    // downloaded content is streamed into it.
                                    File apkInCache = new File(getExternalCacheDir(), downloadedFileName);
                                    apkInCache.delete();
                                    InputStream in = getContentResolver().openInputStream(uri);
                                    if (null != in) {
                                        FileOutputStream out = new FileOutputStream(apkInCache);
                                        try {
                                            Streams.copy(in, out);
                                        } finally {
                                            out.close();
                                        }
                                    }
                                    String expected = prefs.getString("checksum");
                                    String version = prefs.getString("version", "");
                                    byte[] actual = null;
                                    if (null != in)
                                        actual = DataUtils.sha256(apkInCache);
                                    // The update is rejected if no checksum is stored, the copy is
                                    // missing, nothing was read or the hex SHA-256 differs from
                                    // the stored string; a rejection also clears the downloaded
                                    // version.
                                    if ((null == expected) || (!apkInCache.exists()) || (null == actual) || (false == expected.equals(DataUtils.toHex(actual)))) {
                                        // wrong apk
                                        nb = ((PointerApp) getApplication()).createNotificationBuilder()
                                                .setAutoCancel(true)
                                                .setContentTitle(getString(R.string.update_notification_title))
                                                .setContentText(getString(R.string.update_invalid_apk));
                                        prefs.putString("downloaded_version", "");
                                    } else {
                                        nb = new NotificationCompat.Builder(getApplicationContext(), "default")
                                                .setAutoCancel(true)
                                                .setContentTitle(getString(R.string.update_notification_title))
                                                .setSmallIcon(R.drawable.ic_launcher)
                                                .setContentText(getString(R.string.update_notification_tap_here, version))
                                                .setContentIntent(getApkInstallIntent(apkInCache, this));
                                        // The cached path and version are stored, and the local
                                        // "apk_downloaded" broadcast tells in-process listeners
                                        // that the file is ready.
                                        prefs.putString("apk_in_cache_path", apkInCache.getAbsolutePath());
                                        prefs.putString("downloaded_version", version);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("apk_downloaded"));
                                    }
                                }
                                else
                                    nb = ((PointerApp) getApplication()).createNotificationBuilder()
                                        .setAutoCancel(true)
                                        .setContentTitle(getString(R.string.update_notification_title))
                                        .setContentText(getString(R.string.update_invalid_apk));

                                // A fixed tag with id 1 makes each new update notice replace the
                                // previous one.
                                NotificationManagerCompat.from(getApplicationContext()).notify("com.galmelor.pointer.update",
                                        1,
                                        nb.build());
                            }
                        } finally {
                            prefs.save();
                        }
                        // A matched update download never continues to the project step.
                        return;
                    }
                }
            } catch (Exception x) {
                // Any exception in the update handling ends the job, so the project step is
                // skipped as well.
                x.printStackTrace();
                return;
            }
            // Downloads not claimed as the update are passed by id to the project store, except in
            // the demo edition.
            if (!PointerApp.Edition.DEMO.equals(((PointerApp) getApplication()).getEdition()))
                ps.getRemoteProject(id);
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            Log.v(TAG, "Notification clicked");
        }
    }
}
