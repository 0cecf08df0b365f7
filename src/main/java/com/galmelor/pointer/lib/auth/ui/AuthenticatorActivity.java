package com.galmelor.pointer.lib.auth.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.AuthClient;

import java.lang.ref.WeakReference;

/**
 * Sign-in screen opened by PointerAuthenticator. A new account goes through the privacy policy and
 * the register/login choice to the login form; a known account goes straight to the form. The
 * result goes back to the AccountManager response passed in the intent, as
 * AccountAuthenticatorActivity does.
 */
public class AuthenticatorActivity extends AppCompatActivity implements LoginFragment.LoginListener,
        AccountChoiceFragment.ChoiceListener, PrivacyPolicyFragment.PrivacyPolicyListener {
    private AccountAuthenticatorResponse response;
    private Bundle result = null;

    /**
     * Starts sign-in again: removes the stored account (the authenticator refuses this while the
     * account is activated or awaiting payment), then opens a new add-account flow.
     */
    static class RetryTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<AuthenticatorActivity> activityRef;

        RetryTask(AuthenticatorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            final AuthenticatorActivity activity = activityRef.get();
            if (null == activity) {
                return false;
            }
            final AccountManager am = AccountManager.get(activity);
            final Account account = AuthClient.getAccount(activity, am);
            try {
                if (null != account && !am.removeAccount(account, new EmptyBooleanCallback(this), null).getResult()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            am.addAccount("com.galmelor.pointer", "com.galmelor.pointer", null, null, activity,
                    new EmptyBundleCallback(this), null);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean restarted) {
            final AuthenticatorActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            if (restarted) {
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.only_one_account_allowed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (null != response) {
            response.onRequestContinued();
        }
        // After recreation the fragment manager restores the current step.
        if (null != savedInstanceState) {
            return;
        }
        final String username = getIntent().getStringExtra("com.galmelor.pointer.auth.username");
        if (getIntent().getBooleanExtra("register", false) || null == username) {
            show(new PrivacyPolicyFragment(), null);
        } else {
            final Bundle args = new Bundle(1);
            args.putString(AccountManager.KEY_ACCOUNT_NAME, username);
            show(new LoginFragment(), args);
        }
    }

    private void show(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onContinue() {
        show(new AccountChoiceFragment(), null);
    }

    @Override
    public void onQuit() {
        finish();
    }

    /**
     * Choice 0 opens the form in register mode, 1 as a plain login.
     */
    @Override
    public void onAccountChosen(int choice) {
        final Bundle args = new Bundle(1);
        args.putBoolean("register", 0 == choice);
        show(new LoginFragment(), args);
    }

    @Override
    public void onLoginSuccess(Bundle data) {
        result = data;
        setResult(RESULT_OK, new Intent().putExtras(data));
        finish();
    }

    @Override
    public void onLoginCancelled() {
        finish();
    }

    /**
     * The reset item of the login form's menu asks before starting over with a RetryTask.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.itemLoginReset == item.getItemId()) {
            new AlertDialog.Builder(this)
                    .setTitle(item.getTitle())
                    .setPositiveButton(android.R.string.ok, new RetryDialogListener(this))
                    .setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the login result to the AccountManager, or a cancel when there is none.
     */
    @Override
    public void finish() {
        if (null != response) {
            if (null != result) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            response = null;
        }
        super.finish();
    }
}
