/*
 * Tests the self-update path for an activated account. setUp registers and activates an account,
 * gives the server an update and syncs once, so every test starts with the update known to the
 * app. download opens AppPreferencesActivity, waits for InstallFullAppFragment and clicks install,
 * then does DownloadManager's part by hand: it finds the request under the id the app saved in
 * UpdatePrefs, copies the bytes from the request URI to its destination, marks it successful and
 * broadcasts ACTION_DOWNLOAD_COMPLETE. The app's verdict is read back from the update notification
 * and the fragment's install button.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.accounts.Account;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galmelor.pointer.edu.JobHost;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.AccountHost;
import com.galmelor.pointer.lib.util.UpdatePrefs;
import com.galmelor.pointer.stub.AuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Self-update: an update found by the sync of an activated account is offered in AppPreferencesActivity,
 * downloaded (the test plays DownloadManager, fetching from the stand-in) and offered for install
 * only when the file's SHA-256 is the one the server gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class AppUpdateTest {
    private static final String EMAIL = "ben@example.org";
    /**
     * The bytes the server hands out as the update; the good-digest test expects exactly these in
     * the cache file.
     */
    private static final byte[] APK = "PK update 1.1".getBytes(StandardCharsets.UTF_8);
    private AuthServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AccountHost.start();
        app = RuntimeEnvironment.getApplication();
        // The account has to be activated before the sync, or the sync does not bring the update.
        final Account account = AccountHost.register(server, EMAIL, "secret-8");
        server.activate(EMAIL);
        server.setUpdate("Pointer Educational 1.1", "Faster maps", "pointer-1.1.apk", APK);
        // After this sync the app knows the update's name, file name and digest.
        AccountHost.sync(account);
    }

    @After
    public void tearDown() throws Exception {
        AccountHost.stop(server);
    }

    /** Opens the account screen, asks for the update and completes its download with the given bytes. */
    private InstallFullAppFragment download(boolean tampered) throws Exception {
        final AppPreferencesActivity activity = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        // The fragment is added after an asynchronous status load, hence the wait.
        AccountHost.waitFor(() -> null != activity.getSupportFragmentManager().findFragmentByTag("InstallFullAppFragment"));
        final InstallFullAppFragment fragment = (InstallFullAppFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("InstallFullAppFragment");
        // DownloadManager's ids are row ids from 1; the shadow's start at 0, which the app takes for "no download".
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
        fragment.installButton.performClick();

        final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The app keeps the enqueued download id under "id"; 0, the default, means no download.
        final long id = UpdatePrefs.getInstance(app).getLong("id", 0);
        final DownloadManager.Request request = downloads.getRequest(id);
        // The shadow writes no file, so the test creates the destination's folders and the file
        // itself.
        final File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        // The request URI points at the server's update file, so the bytes come from the same
        // source the app asked for.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
             FileOutputStream out = new FileOutputStream(file)) {
            final byte[] data = in.readAllBytes();
            // Flipping the lowest bit keeps the length but changes the digest: 'P', 0x50, becomes
            // 'Q', 0x51.
            if (tampered) data[0] ^= 1;
            out.write(data);
        }
        // The status has to be successful before the broadcast, as the app looks the download up
        // when the broadcast arrives.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The notification is posted only after the app has checked the file, so its presence
        // marks the end of the check.
        AccountHost.waitFor(() -> null != updateNotification());
        return fragment;
    }

    /**
     * The update notification is looked up by the tag and id 1; null until it is posted.
     */
    private Notification updateNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("com.galmelor.pointer.update", 1);
    }

    @Test
    public void updateWithGoodDigestIsInstalledThroughFileProvider() throws Exception {
        final InstallFullAppFragment fragment = download(false);
        // getSavedIntent shows the intent behind the notification's PendingIntent.
        final Intent install = shadowOf(updateNotification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The package is handed over through the app's FileProvider authority rather than a file
        // path.
        assertEquals("com.galmelor.pointer.edu.fileprovider", install.getData().getAuthority());

        assertTrue(fragment.installButton.isEnabled());
        fragment.installButton.performClick();
        // A second click on the enabled button starts the install activity with the same data URI.
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        // The verified file sits in the external cache under the update's file name.
        assertArrayEquals(APK, Files.readAllBytes(new File(app.getExternalCacheDir(), "pointer-1.1.apk").toPath()));
    }

    @Test
    public void updateWithWrongDigestIsRefused() throws Exception {
        final InstallFullAppFragment fragment = download(true);
        assertEquals(app.getString(R.string.update_invalid_apk),
                shadowOf(updateNotification()).getContentText().toString());
        // The refusal notification opens the app with ACTION_MAIN instead of an installer.
        assertEquals(Intent.ACTION_MAIN, shadowOf(updateNotification().contentIntent).getSavedIntent().getAction());
        // No downloaded version is recorded and the button stays disabled, so nothing can be
        // installed.
        assertEquals("", UpdatePrefs.getInstance(app).getString("downloaded_version", ""));
        assertFalse(fragment.installButton.isEnabled());
    }
}
