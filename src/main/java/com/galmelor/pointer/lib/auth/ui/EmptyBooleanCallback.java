/*
 * AccountManager callback for Boolean results that ignores the outcome, for calls whose result is
 * not needed.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

class EmptyBooleanCallback implements AccountManagerCallback<Boolean> {
    final AuthenticatorActivity.RetryTask task;

    EmptyBooleanCallback(AuthenticatorActivity.RetryTask task) {
        this.task = task;
    }

    @Override
    public void run(AccountManagerFuture<Boolean> future) {
        // no op
    }
}
