/*
 * AccountManager callback for Bundle results that ignores the outcome, for calls whose result is
 * not needed.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

class EmptyBundleCallback implements AccountManagerCallback<Bundle> {
    final AuthenticatorActivity.RetryTask task;

    EmptyBundleCallback(AuthenticatorActivity.RetryTask task) {
        this.task = task;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        // no op
    }
}
