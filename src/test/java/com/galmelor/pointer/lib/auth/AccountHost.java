package com.galmelor.pointer.lib.auth;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.galmelor.pointer.edu.AppStart;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.ui.AuthenticatorActivity;
import com.galmelor.pointer.stub.AuthServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's part in the account jobs, for tests: AccountManager opening the authenticator's
 * sign-in screen, and SyncManager running the sync adapter, against the stand-in server.
 */
public final class AccountHost {
    public static final String TYPE = "com.galmelor.pointer";
    /** What the AccountManager response received: the result bundle, or an error bundle. */
    public static final List<Bundle> results = new ArrayList<>();

    private AccountHost() {
    }

    /** Starts the stand-in and points the app at it. */
    public static AuthServer start() throws Exception {
        results.clear();
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final AuthServer server = AuthServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_auth_server_url", server.baseUrl()).commit();
        return server;
    }

    public static void stop(AuthServer server) throws Exception {
        server.stop();
    }

    /** Settings → Accounts → add: the authenticator's intent opens the sign-in screen, past the privacy policy. */
    public static AuthenticatorActivity addAccount(boolean register) throws Exception {
        final AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                results.add(bundle);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                final Bundle error = new Bundle();
                error.putInt(AccountManager.KEY_ERROR_CODE, code);
                results.add(error);
            }
        });
        final Bundle bundle = new PointerAuthenticator(RuntimeEnvironment.getApplication()).addAccount(response, TYPE, TYPE, null, null);
        final Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
        final AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        click(activity, R.id.buttonPrivacyPolicyContinue);
        click(activity, register ? R.id.buttonAccountChoiceRegister : R.id.buttonAccountChoiceLogin);
        return activity;
    }

    /** Fills the login form (the repeat field too) and sends it. */
    public static void login(Activity activity, String email, String password) throws Exception {
        ((TextView) activity.findViewById(R.id.editTextLoginEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.editTextLoginPassword)).setText(password);
        ((TextView) activity.findViewById(R.id.editTextLoginRepeatPassword)).setText(password);
        click(activity, R.id.buttonLogin);
    }

    /** A new account signed in: registered, confirmed with the code the stand-in "sent". */
    public static Account register(AuthServer server, String email, String password) throws Exception {
        final AuthenticatorActivity activity = addAccount(true);
        login(activity, email, password);
        ((TextView) activity.findViewById(R.id.editTextLoginConfirmationCode)).setText(server.confirmationCode(email));
        click(activity, R.id.buttonLogin);
        return AuthClient.getAccount(activity, null);
    }

    /** Clicks and lets the work it starts finish (a login runs until its progress bar is hidden again). */
    public static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        final View progress = activity.findViewById(R.id.progressBarLogin);
        waitFor(() -> null == progress || !progress.isShown());
    }

    /** Settles until the condition holds, 20 s at most. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 20000;
        do {
            AppStart.settle();
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** SyncManager's part: binds SyncService and starts a sync of the account as the system, then waits for its end. */
    public static SyncResult sync(Account account) throws Exception {
        final SyncService service = Robolectric.buildService(SyncService.class).create().get();
        final ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final CountDownLatch done = new CountDownLatch(1);
        final SyncResult[] result = new SyncResult[1];
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult syncResult) {
                    result[0] = syncResult;
                    done.countDown();
                }
            }, TYPE, account, new Bundle());
        } finally {
            ShadowBinder.setCallingUid(Process.myUid());
        }
        done.await(20, TimeUnit.SECONDS);
        AppStart.settle();
        return result[0];
    }
}
