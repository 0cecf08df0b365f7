/*
 * Drives the account flow end to end through AccountHost: setUp gives every test a freshly started
 * AuthServer that the app is pointed at and an emptied AccountHost.results, and tearDown stops it
 * again. Each test adds an account through AuthenticatorActivity and then, where it needs one,
 * runs the sync the system would run through AccountHost.sync. The assertions read what the flow
 * leaves behind: accounts and their user data, the periodic sync period, broadcasts, ids stored by
 * AuthClient, toasts and the AppPreferencesActivity status. The tests cover a new account
 * confirmed by code, an account already activated elsewhere, refused and unanswered logins, and an
 * unpaid account that later pays.
 */
package com.galmelor.pointer.lib.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.widget.TextView;

import com.galmelor.pointer.edu.JobHost;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.ui.AppPreferencesActivity;
import com.galmelor.pointer.lib.auth.ui.AuthenticatorActivity;
import com.galmelor.pointer.stub.AuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts: an account is added through the authenticator's sign-in screen against the stand-in server,
 * then synced by the system through SyncService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class AccountSyncTest {
    private static final String EMAIL = "ana@example.org";
    /**
     * The same address and password serve registration and every login in a test; only the refusal
     * test sends a different password.
     */
    private static final String PASSWORD = "secret-7";
    private AuthServer server;
    private Application app;
    /**
     * AccountManager of the Robolectric application; the account queries below see what the
     * authenticator activity stored.
     */
    private AccountManager accounts;

    @Before
    public void setUp() throws Exception {
        // Has to run before any activity is built, because it clears AccountHost.results and
        // writes the server's base URL into the default preferences.
        server = AccountHost.start();
        app = RuntimeEnvironment.getApplication();
        accounts = AccountManager.get(app);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so the next setUp starts a new server with no accounts, codes or
        // tracks.
        AccountHost.stop(server);
    }

    @Test
    public void newAccountIsConfirmedByCodeAndSynced() throws Exception {
        // true picks the register button after the privacy policy, so the login form below signs a
        // new address up.
        final AuthenticatorActivity activity = AccountHost.addAccount(true);
        AccountHost.login(activity, EMAIL, PASSWORD);
        // The account already exists once the form is sent, but the activity stays open on the
        // confirmation layout instead of finishing.
        assertEquals(1, accounts.getAccountsByType(AccountHost.TYPE).length);
        assertTrue(activity.findViewById(R.id.layoutLoginConfirmation).isShown());

        ((TextView) activity.findViewById(R.id.editTextLoginConfirmationCode)).setText(server.confirmationCode(EMAIL));
        // click settles until the login progress bar is hidden again, so the checks below see the
        // finished request.
        AccountHost.click(activity, R.id.buttonLogin);
        final Account account = accounts.getAccountsByType(AccountHost.TYPE)[0];
        assertTrue(activity.isFinishing());
        // onResult adds the full result bundle while onError adds one holding only KEY_ERROR_CODE,
        // so the first entry carrying the name means the response got a result.
        assertEquals(EMAIL, AccountHost.results.get(0).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(46, accounts.peekAuthToken(account, AccountHost.TYPE).length());
        // ContentResolver periods are in seconds: 900 s, 15 minutes, before activation; the checks
        // after the sync expect 86400 s, one day.
        assertEquals(900L, ContentResolver.getPeriodicSyncs(account, AccountHost.TYPE).get(0).period);

        // Activation and the track are set up before the sync so that it runs for a paid account
        // with one remote track listed.
        server.activate(EMAIL);
        server.addTrack(EMAIL, "Tablet", "field.kml", "<kml/>".getBytes(StandardCharsets.UTF_8));
        // sync binds SyncService, starts the sync as the system uid and returns the SyncResult
        // handed to onFinished.
        final SyncResult result = AccountHost.sync(account);
        assertFalse(result.hasError());
        // Broadcasts pile up over the test, so only the last one is taken as the sync's
        // completion.
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.galmelor.pointer.sync_completed", sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("com.galmelor.pointer.result", false));
        // The device entry is only expected for an activated account; the unpaid test expects it
        // to be null.
        assertEquals(46, accounts.getUserData(account, "com.galmelor.pointer.auth.device").length());
        assertEquals(86400L, ContentResolver.getPeriodicSyncs(account, AccountHost.TYPE).get(0).period);
        assertTrue(AuthClient.getStoredDeviceId(app) > 0);
        // the edu store keeps no remote tracks; the sync records the last one listed
        assertTrue(AuthClient.getLastTrackId(app) > 0);
    }

    @Test
    public void knownAccountSignsInActivated() throws Exception {
        // signed up and paid for on another device
        AuthClient.registerOrLogin(EMAIL, PASSWORD, false, null, app);
        // A call without a code followed by one with the server's code leaves the address
        // confirmed at the server before the sign-in screen is used.
        AuthClient.registerOrLogin(EMAIL, PASSWORD, false, server.confirmationCode(EMAIL), app);
        server.activate(EMAIL);

        // false picks the login button, so the screen signs in an address the server already
        // knows.
        AccountHost.login(AccountHost.addAccount(false), EMAIL, PASSWORD);
        final Account account = accounts.getAccountsByType(AccountHost.TYPE)[0];
        // No sync is run in this test: the toast, the device entry and the one-day period all come
        // from the sign-in itself.
        assertEquals("full version activated", ShadowToast.getTextOfLatestToast());
        assertEquals(46, accounts.getUserData(account, "com.galmelor.pointer.auth.device").length());
        assertEquals(86400L, ContentResolver.getPeriodicSyncs(account, AccountHost.TYPE).get(0).period);
    }

    @Test
    public void refusedOrUnansweredLoginAddsNoAccount() throws Exception {
        AuthClient.registerOrLogin(EMAIL, PASSWORD, false, null, app);
        final AuthenticatorActivity activity = AccountHost.addAccount(false);
        // A known address with a wrong password must be refused with the server's message, and no
        // account may be added.
        AccountHost.login(activity, EMAIL, "wrong-password");
        assertEquals("wrong e-mail or password", ShadowToast.getTextOfLatestToast());

        // With the server stopped the same screen gets no answer, which shows the
        // internal_server_error string.
        server.stop();
        AccountHost.login(activity, EMAIL, PASSWORD);
        assertEquals(app.getString(R.string.internal_server_error), ShadowToast.getTextOfLatestToast());
        // In both failures the form stays on screen and the activity keeps running, so the user
        // can try again.
        assertTrue(activity.findViewById(R.id.layoutLogin).isShown());
        assertFalse(activity.isFinishing());
        assertEquals(0, accounts.getAccountsByType(AccountHost.TYPE).length);
    }

    @Test
    public void unpaidAccountGetsNeitherTracksNorUpdate() throws Exception {
        // register signs up and confirms, but never activates, so this account stays unpaid.
        final Account account = AccountHost.register(server, EMAIL, PASSWORD);
        server.addTrack(EMAIL, "Tablet", "field.kml", "<kml/>".getBytes(StandardCharsets.UTF_8));
        server.setUpdate("Pointer Educational 1.1", "", "pointer-1.1.apk", new byte[]{1});
        // The sync itself succeeds; for an unpaid account it only skips the track and the update.
        assertFalse(AccountHost.sync(account).hasError());
        assertEquals(0, AuthClient.getLastTrackId(app));
        assertNull(accounts.getUserData(account, "com.galmelor.pointer.auth.device"));
        // The authenticator refuses removal of this unpaid account through KEY_BOOLEAN_RESULT.
        assertFalse(new PointerAuthenticator(app).getAccountRemovalAllowed(null, account)
                .getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

        final AppPreferencesActivity screen = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        // The status arrives after the screen is built, so the test settles until the message view
        // exists.
        AccountHost.waitFor(() -> null != screen.findViewById(R.id.textViewMessage));
        assertEquals(app.getString(R.string.account_created_awaiting_payment),
                ((TextView) screen.findViewById(R.id.textViewMessage)).getText().toString());
        // No install offer is shown while the account is unpaid, though the server has an update.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("InstallFullAppFragment"));
        // a screen left before its status arrives still takes the status, without a crash
        final List<Runnable> statusTask = new ArrayList<>();
        // The executor only collects AsyncTask runnables, so the status task started during setup
        // is held back while the activity is paused, saves its state and is stopped.
        ShadowPausedAsyncTask.overrideExecutor(statusTask::add);
        final AppPreferencesActivity left = Robolectric.buildActivity(AppPreferencesActivity.class)
                .setup().pause().saveInstanceState(new Bundle()).stop().get();
        // Restoring the default executor before running the held tasks lets any work they start
        // run as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        statusTask.forEach(Runnable::run);
        // The status then lands after the state was saved, and the container must still get its
        // fragment instead of throwing.
        AccountHost.waitFor(() -> null != left.getSupportFragmentManager().findFragmentById(R.id.frameAccountPreferencesContainer));
        assertNotNull(left.getSupportFragmentManager().findFragmentById(R.id.frameAccountPreferencesContainer));

        // paid: the sync asked for on the account screen brings the full version and its update
        server.activate(EMAIL);
        // A MenuBuilder whose callback forwards to onOptionsItemSelected, so the sync item's click
        // reaches the activity.
        final MenuBuilder menu = new MenuBuilder(screen);
        menu.setCallback(new MenuBuilder.Callback() { // as the action bar dispatches to the activity
            @Override
            public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
                return screen.onOptionsItemSelected(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder m) {
            }
        });
        screen.onCreateOptionsMenu(menu);
        // The sync item has an action view, and its click is what asks for the sync.
        menu.findItem(R.id.itemRemoteProjectsSync).getActionView().performClick();
        // The shadow records the request but runs no adapter, so the test runs the sync as the
        // system right after.
        assertEquals(1, ShadowContentResolver.getStatus(account, AccountHost.TYPE).syncRequests);
        AccountHost.sync(account);
        // The install offer appears only after the sync of the now activated account brings the
        // update.
        AccountHost.waitFor(() -> null != screen.getSupportFragmentManager().findFragmentByTag("InstallFullAppFragment"));
        assertEquals(app.getString(R.string.sync_completed), ShadowToast.getTextOfLatestToast());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("InstallFullAppFragment"));
    }
}
