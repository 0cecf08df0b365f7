/*
 * Performs a background sync for the app's account. It calls AuthClient.syncAccount, applies the
 * returned status to the account's token, password and device data in AccountManager, and stores
 * the user row that PointerAuthenticator later reads. On status 0 it also reschedules periodic
 * syncs, passes projects to the ProjectStore, records update details in UpdatePrefs and may post a
 * one-time notification. Each return path sends a "sync_completed" broadcast carrying true or
 * false, while a thrown exception is only counted as an I/O error.
 */
package com.galmelor.pointer.lib.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.response.SyncResponse;
import com.galmelor.pointer.lib.auth.response.UpdateInfo;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.ProjectStore;
import com.galmelor.pointer.lib.project.RemoteProject;
import com.galmelor.pointer.lib.project.RemoteProjectInfo;
import com.galmelor.pointer.lib.util.UpdatePrefs;

public class PointerSyncAdapter extends AbstractThreadedSyncAdapter {
    private final AccountManager accountManager;
    /**
     * Helper for the local users table; the shown code uses it only under
     * UserDatabaseHelper.DB_LOCK.
     */
    private final UserDatabaseHelper dbHelper;

    public PointerSyncAdapter(final Context context, final boolean autoInitialize) {
        super(context, autoInitialize);
        this.accountManager = AccountManager.get(context);
        this.dbHelper = new UserDatabaseHelper(getContext());
    }

    @Override
    public void onPerformSync(final Account account,
                              final Bundle bundle,
                              final String str,
                              final ContentProviderClient contentProviderClient,
                              final SyncResult syncResult) {
        try {
            // The caller may put a parent id in the sync extras. Without one, -1 is sent to the
            // server and to the project store.
            final int parentId = bundle.getInt("com.galmelor.pointer.edu.parent_id", -1);
            final SyncResponse syncResponse = AuthClient.syncAccount(getContext(), parentId);
            if (syncResponse == null
                    || syncResponse.isError()) {
                // A missing or error response is counted as an I/O error, and nothing in the
                // account or the database is changed.
                syncResult.stats.numIoExceptions += 1;
                getContext().sendBroadcast(new Intent("com.galmelor.pointer.sync_completed")
                        .putExtra("com.galmelor.pointer.result", false));
                return;
            }
            // Status -3 wipes the device token, the auth token and the password, so the next
            // getAuthToken call must return the login intent.
            if (-3 == syncResponse.getStatus()) {
                accountManager.setUserData(account, "com.galmelor.pointer.auth.device", null);
                accountManager.setAuthToken(account, "com.galmelor.pointer", null);
                accountManager.setPassword(account, null);
                syncResult.stats.numAuthExceptions += 1;
                getContext().sendBroadcast(new Intent("com.galmelor.pointer.sync_completed")
                        .putExtra("com.galmelor.pointer.result", false));
                return;
            }
            // Status -4 only drops the token and carries on, so the user row is still written but
            // no projects are synced.
            if (-4 == syncResponse.getStatus()) {
                accountManager.setAuthToken(account, "com.galmelor.pointer", null);
            } else if (-1 == syncResponse.getStatus()) {
                accountManager.setAuthToken(account, "com.galmelor.pointer", syncResponse.getSession());
                accountManager.setUserData(account, "com.galmelor.pointer.auth.device", null);
            } else if (0 == syncResponse.getStatus()) {
                accountManager.setAuthToken(account, "com.galmelor.pointer", syncResponse.getSession());
                accountManager.setUserData(account, "com.galmelor.pointer.auth.device", syncResponse.getToken());
                ContentResolver.addPeriodicSync(account,
                        "com.galmelor.pointer",
                        Bundle.EMPTY,
                        86400L);
            } else {
                accountManager.setUserData(account, "com.galmelor.pointer.auth.device", null);
                accountManager.setAuthToken(account, "com.galmelor.pointer", null);
                accountManager.setPassword(account, null);
                syncResult.stats.numAuthExceptions += 1;
                getContext().sendBroadcast(new Intent("com.galmelor.pointer.sync_completed")
                        .putExtra("com.galmelor.pointer.result", false));
                return;
            }

            synchronized (UserDatabaseHelper.DB_LOCK) {
                final SQLiteDatabase database = dbHelper.getWritableDatabase();
                try {
                    UserDatabaseHelper.addLegacyColumns(database);
                    final ContentValues values = new ContentValues(6);
                    values.put("md", syncResponse.getMultidevices());
                    values.put("device_id", syncResponse.getDeviceId());
                    values.put("last_track_id", syncResponse.getLastTrackId());
                    // Row _id 1 is the single user record. CONFLICT_REPLACE overwrites it on every
                    // sync, and its subscription column is what getAccountRemovalAllowed reads.
                    values.put("_id", 1);
                    values.put("email", account.name);
                    values.put("subscription", syncResponse.getStatus());
                    try {
                        // A failed write is swallowed, so the sync still goes on and reports
                        // success.
                        database.insertWithOnConflict("users",
                                null,
                                values,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    } catch (SQLException ignore) {
                    }

                    // Resets the sync statistics so that this run reports no errors to the
                    // framework.
                    syncResult.clear();
                } finally {
                    database.close();
                }
            }
            if (syncResponse.getStatus() == 0) {
                long syncInterval = 86400;
                // A single project in WAIT mode is enough to switch to a 300-second interval.
                for (RemoteProjectInfo projectInfo : syncResponse.getProjects()) {
                    if (RemoteProject.ProjectStatus.WAIT.equals(projectInfo.getMode())) {
                        syncInterval = 300;
                        break;
                    }
                }
                if (300 == syncInterval) {
                    // Re-adding a periodic sync for the same account, authority and extras
                    // replaces the daily period set above, so the short interval wins. With no
                    // waiting project, the daily sync stays.
                    ContentResolver.addPeriodicSync(account,
                            "com.galmelor.pointer",
                            Bundle.EMPTY,
                            syncInterval);
                }
                final ProjectStore store = ProjectFactoryHolder.getFactory().createProjectStore(getContext());
                try {
                    // If the store throws UnsupportedOperationException, the remaining store calls
                    // are skipped and the sync continues.
                    store.addRemoteTracks(syncResponse.getProjects(), parentId);
                    store.addRemoteProjects(syncResponse.getTracks());
                    store.setProjectNames(syncResponse.getDevices());
                } catch (UnsupportedOperationException e) {
                    // ignore
                }
                final UpdateInfo updateInfo = syncResponse.getUpdate();
                final String notification = syncResponse.getNotification();
                final int notificationId = syncResponse.getNotificationId();
                final UpdatePrefs prefs = UpdatePrefs.getInstance(getContext());
                // With no update, every field is reset to an empty string, so stale update details
                // do not survive a sync.
                prefs.putBoolean("update", updateInfo != null);
                prefs.putString("version", updateInfo == null ? "" : updateInfo.getVersion());
                prefs.putString("description", updateInfo == null ? "" : updateInfo.getDescription());
                prefs.putString("url", updateInfo == null ? "" : updateInfo.getURL().toString());
                prefs.putString("name", updateInfo == null ? "" : updateInfo.getName());
                prefs.putString("checksum", updateInfo == null ? "" : updateInfo.getChecksum());
                // A notification is posted at most once per id. It needs text, an id other than
                // -1, and no shown flag for that id in prefs.
                if (notification != null
                        && (-1 != notificationId)
                        && !prefs.getBoolean("notification_shown_" + notificationId, false)) {
                    // Empty text posts nothing and leaves the flag unset, so a later sync that
                    // sends text for the same id can still show it.
                    if (!"".equals(notification)) {
                        final PendingIntent pIntent = PendingIntent.getActivity(
                                getContext().getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), "default");
                        notificationBuilder.setContentTitle(getContext().getString(R.string.app_name))
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setLargeIcon(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher))
                                .setContentText(notification)
                                .setAutoCancel(true)
                                .setContentIntent(pIntent);
                        // The "notification" tag plus the server id identify the notification, so
                        // posting again with the same id replaces it.
                        NotificationManagerCompat.from(getContext()).notify("notification", notificationId, notificationBuilder.build());
                        prefs.putBoolean("notification_shown_" + notificationId, true);
                    }
                }
                prefs.save();
            }

            // Reached for statuses 0, -1 and -4, after the user row has been written.
            getContext().sendBroadcast(new Intent("com.galmelor.pointer.sync_completed")
                    .putExtra("com.galmelor.pointer.result", true));
        } catch (Exception e) {
            // Any exception, even one thrown after the row is written and the stats are cleared,
            // ends the sync with no broadcast and one I/O error counted.
            e.printStackTrace();
            syncResult.stats.numIoExceptions += 1;
        }
    }

}
