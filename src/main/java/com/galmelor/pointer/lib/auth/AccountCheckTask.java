/*
 * Runs an account check off the main thread and reports the outcome to a callback on the main
 * thread. The context is held weakly, so a collected context ends the check early, and it reports
 * false, as a missing account does.
 */
package com.galmelor.pointer.lib.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class AccountCheckTask extends AsyncTask<Void, Void, Boolean> {
    public interface AccountCheckCallback {
        void onAccountChecked(boolean presents);
    }

    private final WeakReference<Context> contextRef;
    private final AccountCheckCallback callback;

    public AccountCheckTask(final Context context, final AccountCheckCallback callback) {
        this.contextRef = new WeakReference<Context>(context);
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final Context context = contextRef.get();
        if (null == context) {
            return null;
        }
        final Account account = AuthClient.getAccount(context, (AccountManager) null);
        if (null == account) {
            return null;
        }
        // The boxed Boolean lets null stand for "no context or no account".
        return AuthClient.isSyncing(account);
    }

    @Override
    protected void onPostExecute(final Boolean isSyncing) {
        // The callback gets true only when an account exists and AuthClient.isSyncing returned
        // true for it; null folds into false.
        callback.onAccountChecked(isSyncing != null && isSyncing);
    }
}
