/*
 * Implements the system account-authenticator callbacks for the app's account type. Each request
 * gets either a result Bundle or an Intent that opens AuthenticatorActivity. Credentials are
 * checked through AuthClient.registerOrLogin, and tokens are cached in AccountManager under the
 * type string "com.galmelor.pointer". Whether an account may be removed depends on the
 * subscription value that the sync adapter writes into the local users table, which is read under
 * the shared UserDatabaseHelper lock.
 */
package com.galmelor.pointer.lib.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.response.TokenResponse;
import com.galmelor.pointer.lib.auth.ui.AuthenticatorActivity;

/**
 * Authenticator for the "com.galmelor.pointer" account type, which allows at most one account. Login
 * and registration are handed to AuthenticatorActivity.
 */
public class PointerAuthenticator extends AbstractAccountAuthenticator {
    /**
     * The context used for AccountManager, string resources, intents and the database helper.
     */
    private final Context context;

    public PointerAuthenticator(final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response,
                                 final String accountType) {
        // Property editing is not supported, so callers always get this exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response,
                             final String accountType,
                             final String authTokenType,
                             final String[] requiredFeatures,
                             final Bundle options) {
        final AccountManager am = AccountManager.get(context);
        Log.v(PointerAuthenticator.class.getSimpleName(), "addAccount");
        // If any account of this type already exists, the request fails with an error bundle
        // instead of opening the login screen.
        final Account[] accounts = am.getAccountsByType("com.galmelor.pointer");
        if (accounts.length > 0) {
            final Bundle result = new Bundle(2);
            result.putInt(AccountManager.KEY_ERROR_CODE, 6);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.only_one_account_allowed));
            return result;
        } else {
            // With no account yet, the system starts this intent, which carries the response
            // object and a register flag set to true.
            final Intent intent = new Intent(context, AuthenticatorActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra("register", true);
            final Bundle bundle = new Bundle(1);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response,
                                     final Account account,
                                     final Bundle options) {
        Log.v(PointerAuthenticator.class.getSimpleName(), "confirmCredentials");

        AuthClient.isRooted(context);

        // When options hold a password, the check runs here without any UI. It answers true only
        // when the password string is non-null and registerOrLogin returns a non-null response.
        // Otherwise the user is sent to the login screen with the account name prefilled.
        if (null != options && options.containsKey(AccountManager.KEY_PASSWORD)) {
            final Bundle result = new Bundle(1);
            final String password = options.getString(AccountManager.KEY_PASSWORD);
            final boolean verified = (password != null)
                    && (AuthClient.registerOrLogin(
                    account.name,
                    password,
                    false,
                    null,
                    context) != null);

            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, verified);
            return result;
        } else {
            final Intent intent = new Intent(context, AuthenticatorActivity.class);
            intent.putExtra("com.galmelor.pointer.auth.username", account.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            final Bundle bundle = new Bundle(1);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response,
                               final Account account,
                               final String authTokenType,
                               final Bundle options) {
        // Only the app's own token type is served; any other type gets an error message bundle
        // that has no error code.
        if (!"com.galmelor.pointer".equals(authTokenType)) {
            final Bundle result = new Bundle(1);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authenticator token type");
            return result;
        }
        final AccountManager am = AccountManager.get(context);
        // A non-empty cached token is returned at once, with no network call.
        final String token = am.peekAuthToken(account, authTokenType);
        if (!TextUtils.isEmpty(token)) {
            final Bundle result = new Bundle(3);
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            return result;
        }
        // the stored password is used for one login attempt only
        final String password = am.getPassword(account);
        // The password is cleared before the attempt, so a failed or throwing login leaves no
        // password behind, and the next request falls through to the login screen.
        am.setPassword(account, null);
        if (password != null) {
            TokenResponse tokenResponse = AuthClient.registerOrLogin(
                    account.name,
                    password,
                    false,
                    null,
                    context);
            if (tokenResponse != null) {
                // Statuses of -2 and above count as success when a session is present. For
                // example, status -2 with a session caches that session and returns it, while
                // status -3 falls through to the login intent.
                if (-2 <= tokenResponse.getStatus()
                        && tokenResponse.getSession() != null) {
                    am.setAuthToken(account, "com.galmelor.pointer", tokenResponse.getSession());
                    final Bundle result = new Bundle(3);
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.galmelor.pointer");
                    result.putString(AccountManager.KEY_AUTHTOKEN, tokenResponse.getSession());
                    return result;
                }
            }
        }
        // This is reached when there is no cached token, no stored password, or the login failed;
        // the caller must run this intent to sign in again.
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra("com.galmelor.pointer.auth.username", account.name);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle(1);
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAccountRemovalAllowed(final AccountAuthenticatorResponse response,
                                           final Account account) {
        final Bundle subscribedResult = new Bundle(1);
        final UserDatabaseHelper dbHelper = new UserDatabaseHelper(context.getApplicationContext());
        int status;
        // DB_LOCK serialises this read with the sync adapter's write to the same row.
        synchronized (UserDatabaseHelper.DB_LOCK) {
            final SQLiteDatabase database = dbHelper.getReadableDatabase();
            try {
                final Cursor cursor = database.query("users",
                        new String[]{"subscription"},
                        "_id = 1",
                        null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(0);
                    } else {
                        // A missing user row counts as status -3.
                        status = -3;
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                database.close();
            }
        }
        // Removal is allowed only for statuses below -1. A missing row (-3) allows it, while -1, 0
        // or any higher status blocks it.
        final boolean allowed = status < -1;
        subscribedResult.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, allowed);
        return subscribedResult;
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response,
                              final Account account,
                              final String[] features) {
        final Bundle result = new Bundle(1);
        // No features are supported, so every feature query answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response,
                                    final Account account,
                                    final String authTokenType,
                                    final Bundle options) {
        // This always opens the login screen with the account name prefilled, whatever the token
        // type or options.
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra("com.galmelor.pointer.auth.username", account.name);
        final Bundle bundle = new Bundle(1);
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
