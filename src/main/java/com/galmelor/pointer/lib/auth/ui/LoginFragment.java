/*
 * Login and registration form that validates input, runs the server call on a background task, and
 * turns the returned status into account, token and sync settings. onCreateView reads the mode
 * flags and prefilled credentials from arguments, then saved state overrides the flags and the
 * email. LoginClickListener calls the validators and then startLogin. startLogin requires
 * READ_PHONE_STATE, asks for it with request code 1, and resumes from onRequestPermissionsResult
 * once it is granted. Only one LoginTask runs at a time: loginTask is set on start and cleared in
 * onPostExecute or onCancelled, and the host activity receives the result through LoginListener.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.AuthClient;
import com.galmelor.pointer.lib.auth.UserDatabaseHelper;
import com.galmelor.pointer.lib.auth.response.TokenResponse;

import java.lang.ref.WeakReference;

public class LoginFragment extends Fragment {
    /**
     * Implemented by the host activity: onLoginSuccess gets the account name, type and session
     * token, and onLoginCancelled fires when the task is cancelled.
     */
    public interface LoginListener {
        void onLoginSuccess(Bundle data);
        void onLoginCancelled();
    }
    /**
     * Package-visible so LoginClickListener can pick the validation rules; when true, the
     * repeat-password field is shown.
     */
    boolean registerMode = false;
    /**
     * Set by arguments or saved state, or after a -2 status from the server; it shows the
     * confirmation code field, which validateConfirmationCode then requires to be filled.
     */
    private boolean confirmationMode = false;
    private View loginLayout;
    private AutoCompleteTextView emailEditText;
    private EditText passwordEditText;
    private EditText repeatPasswordEditText;
    private EditText confirmationCodeEditText;
    private View repeatPasswordLayout;
    private View confirmationLayout;
    private ProgressBar progressBar;
    /**
     * Non-null while a login is in flight; startLogin uses it to refuse a second task.
     */
    private LoginTask loginTask = null;
    /**
     * Set from the attached context and cleared in onDetach, so every use checks it for null
     * first.
     */
    private LoginListener listener = null;

    @Override
    public void onAttach(Context context) {
        // Rejects a host that does not implement LoginListener: super.onAttach is called only when
        // the host is accepted, and otherwise IllegalStateException is thrown.
        if (context instanceof LoginListener) {
            super.onAttach(context);
            this.listener = (LoginListener) context;
        } else {
            throw new IllegalStateException("activity should implement our interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the reset menu is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_login_reset, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_login, container, false);
        emailEditText = (AutoCompleteTextView) fragmentView.findViewById(R.id.editTextLoginEmail);
        passwordEditText = (EditText) fragmentView.findViewById(R.id.editTextLoginPassword);
        repeatPasswordEditText = (EditText) fragmentView.findViewById(R.id.editTextLoginRepeatPassword);
        confirmationLayout = fragmentView.findViewById(R.id.layoutLoginConfirmation);
        repeatPasswordLayout = fragmentView.findViewById(R.id.layoutLoginRepeatPassword);
        confirmationCodeEditText = (EditText) fragmentView.findViewById(R.id.editTextLoginConfirmationCode);
        Button loginButton = (Button) fragmentView.findViewById(R.id.buttonLogin);
        loginLayout = fragmentView.findViewById(R.id.layoutLogin);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBarLogin);
        // Arguments are read first. A given account name or password is filled in and disabled so
        // the user cannot change it.
        final Bundle args = this.getArguments();
        if (null != args) {
            registerMode = args.getBoolean("register", false);
            confirmationMode = args.getBoolean("confirmation", false);
            final String authAccount = args.getString(AccountManager.KEY_ACCOUNT_NAME);
            if (null != authAccount) {
                emailEditText.setText(authAccount);
                emailEditText.setEnabled(false);
            }
            final String password = args.getString(AccountManager.KEY_PASSWORD);
            if (null != password) {
                passwordEditText.setText(password);
                passwordEditText.setEnabled(false);
            }
        }
        // Saved state is read after the arguments so the restored flags win. For example, a form
        // that switched to confirmation after a -2 status stays in confirmation after rotation,
        // even if the arguments said false.
        if (null != savedInstanceState) {
            registerMode = savedInstanceState.getBoolean("register", false);
            confirmationMode = savedInstanceState.getBoolean("confirmation", false);
        }
        // Visibility is only switched on here and is never set back to hidden in this method.
        if (registerMode) {
            repeatPasswordLayout.setVisibility(View.VISIBLE);
        }
        if (confirmationMode) {
            confirmationLayout.setVisibility(View.VISIBLE);
        }
        // The saved email replaces the text from the arguments, but the enabled state set above is
        // kept.
        if (null != savedInstanceState) {
            final String email = savedInstanceState.getString("name");
            if (null != email) {
                emailEditText.setText(email);
            }
        }
        loginButton.setOnClickListener(new LoginClickListener(this));
        return fragmentView;
    }

    @Override
    public void onDetach() {
        // Cleared so that callbacks arriving after detach, such as a finishing LoginTask, do not
        // reach the old activity.
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        // Code 1 is the one startLogin uses for READ_PHONE_STATE. A grant resumes the login; a
        // denial that still allows a rationale shows it as an error on the email field; any other
        // denial does nothing.
        if (1 == requestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLogin();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                emailEditText.setError(activity.getString(R.string.request_permission_phone));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the mode flags and the typed email under the same keys that onCreateView reads
        // back.
        outState.putBoolean("register", registerMode);
        outState.putBoolean("confirmation", confirmationMode);
        outState.putString("name", emailEditText.getText().toString());
    }

    final boolean validateConfirmationCode() {
        boolean valid = true;
        // Checked only while the confirmation field is visible, so a plain login passes. An empty
        // code fails and sets the error text, and a filled one clears it.
        if (confirmationLayout.getVisibility() == View.VISIBLE) {
            valid = !"".equals(confirmationCodeEditText.getText().toString());
            confirmationCodeEditText.setError(valid ? null : getString(R.string.confirmation_code_required));
        }
        return valid;
    }

    final boolean validateEmail() {
        final String email = emailEditText.getText().toString();
        boolean valid = !(null == email || "".equals(email));
        // check valid email address
        valid = valid && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        // Failure sets the error and moves focus to the field; success clears any earlier error.
        emailEditText.setError(valid ? null : getString(R.string.invalid_email_address));
        if (!valid) {
            emailEditText.requestFocus();
        }
        return valid;
    }

    final void startLogin() {
        final FragmentActivity activity = getActivity();
        // Returns quietly when detached, because the permission check needs an activity.
        if (null == activity) {
            return;
        }
        // the phone state permission is required before logging in
        if (PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            // Guards against double taps: a call while a task is running does nothing.
            if (null == loginTask) {
                loginTask = new LoginTask(this);
                loginTask.execute();
            }
        } else {
            // The answer comes back through onRequestPermissionsResult with code 1, which calls
            // startLogin again after a grant.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    final boolean validatePassword() {
        final String password = passwordEditText.getText().toString();
        // Only the length is checked: six characters pass and five fail.
        final boolean valid = password.length() >= 6;
        passwordEditText.setError(valid ? null : getString(R.string.password_too_short));
        if (!valid) {
            passwordEditText.requestFocus();
        }
        return valid;
    }

    final boolean passwordsMatch() {
        // Compares the texts exactly, so case and trailing spaces count.
        final boolean matches = passwordEditText.getText().toString()
                .equals(repeatPasswordEditText.getText().toString());
        repeatPasswordEditText.setError(matches ? null : getString(R.string.passwords_dont_match));
        if (!matches) {
            repeatPasswordEditText.requestFocus();
        }
        return matches;
    }
    /**
     * Static, with a weak reference, so a pending task does not keep a destroyed fragment alive.
     * The form values are copied in the constructor on the UI thread, so the background step never
     * reads views.
     */
    private static class LoginTask extends AsyncTask<Void, Void, TokenResponse> {
        private final String email;
        private final String password;
        private final String confirmationCode;
        private final WeakReference<LoginFragment> fragmentRef;

        private LoginTask(final LoginFragment fragment) {
            // Hides the form and shows progress at once, before execute runs the background step.
            fragment.loginLayout.setVisibility(View.INVISIBLE);
            fragment.progressBar.setVisibility(View.VISIBLE);
            this.email = fragment.emailEditText.getText().toString();
            this.password = fragment.passwordEditText.getText().toString();
            final String cc = fragment.confirmationCodeEditText.getText().toString();
            // An empty code is sent as null.
            this.confirmationCode = "".equals(cc) ? null : cc;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected TokenResponse doInBackground(Void... voids) {
            // If the fragment or its context is gone, the task returns null, which onPostExecute
            // treats like no response when the fragment still exists.
            final LoginFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return null;
            }
            final Context context = fragment.getContext();
            if (null == context) {
                return null;
            }
            final TokenResponse res =
                    AuthClient.registerOrLogin(email, password, false, confirmationCode, context.getApplicationContext());
            // Any status above -5 (for example -3 through 0) is recorded in the local users table;
            // -5 and below, or no response at all, leaves the table untouched.
            if (null != res && res.getStatus() > -5) {
                final SQLiteOpenHelper helper = new UserDatabaseHelper(context.getApplicationContext());
                // Writes hold UserDatabaseHelper.DB_LOCK so they do not overlap with other users
                // of the same lock.
                synchronized (UserDatabaseHelper.DB_LOCK) {
                    final SQLiteDatabase db = helper.getWritableDatabase();
                    try {
                        final ContentValues values = new ContentValues(3);
                        values.put("email", email);
                        // A fixed _id of 1 with CONFLICT_REPLACE keeps a single row, which each
                        // login overwrites with the email and with the status stored as
                        // subscription.
                        values.put("_id", 1);
                        values.put("subscription", res.getStatus());
                        db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    } finally {
                        // Closed in finally so that a failed insert still releases the database.
                        db.close();
                    }
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(final TokenResponse tokenResponse) {
            final LoginFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            // Cleared first so that a new login can start, whatever the outcome.
            fragment.loginTask = null;
            fragment.progressBar.setVisibility(View.INVISIBLE);
            final Context context = fragment.getContext();
            if (null == context) {
                return;
            }
            String message;
            if (null == tokenResponse || tokenResponse.isError()) {
                // No response or code 500 gets the localized generic message instead of the server text.
                if (null == tokenResponse || 500 == tokenResponse.getCode()) {
                    message = context.getString(R.string.internal_server_error);
                } else {
                    message = tokenResponse.getMessage();
                }
                // On failure the form is shown again so the user can retry.
                fragment.loginLayout.setVisibility(View.VISIBLE);

            } else {
                // The status decides the outcome: -1 and 0 finish the login, -2 switches to
                // confirmation, -3 clears any stored token, and any other value shows the generic
                // error.
                final AccountManager manager = AccountManager.get(context);
                // An existing account is reused, so a repeat login does not add a second one.
                Account account = AuthClient.getAccount(context, null);
                // For -1 and 0, the account is created with the password if it is missing, and the
                // session is stored as its auth token.
                if (tokenResponse.getStatus() == -1 || tokenResponse.getStatus() == 0) {
                    if (null == account) {
                        account = new Account(email, "com.galmelor.pointer");
                        manager.addAccountExplicitly(account, password, null);
                    }
                    manager.setAuthToken(account, "com.galmelor.pointer", tokenResponse.getSession());
                    ContentResolver.setSyncAutomatically(account,
                            "com.galmelor.pointer", true);
                    // -1 syncs every 900 seconds (15 minutes); 0 also stores the device token and
                    // syncs every 86400 seconds (one day).
                    if (-1 == tokenResponse.getStatus()) {
                        ContentResolver.addPeriodicSync(account, "com.galmelor.pointer",
                                Bundle.EMPTY, 900L);
                    } else if (tokenResponse.getStatus() == 0) {
                        manager.setUserData(account, "com.galmelor.pointer.auth.device", tokenResponse.getToken());
                        ContentResolver.addPeriodicSync(account, "com.galmelor.pointer",
                                Bundle.EMPTY, 86400L);
                    }
                    message = tokenResponse.getMessage();
                    // The bundle carries the account name, type and session token for the
                    // listener.
                    final Bundle result = new Bundle(3);
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, email);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.galmelor.pointer");
                    result.putString(AccountManager.KEY_AUTHTOKEN, tokenResponse.getSession());
                    if (null != fragment.listener) {
                        fragment.listener.onLoginSuccess(result);
                    }
                } else if (-2 == tokenResponse.getStatus()) {
                    // registered but unconfirmed
                    if (null == account) {
                        // The account is added only if it is missing, and no auth token is stored
                        // at this point.
                        manager.addAccountExplicitly(new Account(email, "com.galmelor.pointer"), password, null);
                    }
                    // Email and password are locked, the repeat password is hidden and the code
                    // field is shown, so the next tap sends the code with the same credentials;
                    // confirmationMode survives rotation through onSaveInstanceState.
                    fragment.confirmationMode = true;
                    message = tokenResponse.getMessage();
                    fragment.passwordEditText.setEnabled(false);
                    fragment.emailEditText.setEnabled(false);
                    fragment.loginLayout.setVisibility(View.VISIBLE);
                    fragment.repeatPasswordLayout.setVisibility(View.GONE);
                    fragment.confirmationLayout.setVisibility(View.VISIBLE);
                } else if (-3 == tokenResponse.getStatus()) {
                    // -3 keeps the form open and, if an account exists, clears its auth token.
                    message = tokenResponse.getMessage();
                    fragment.loginLayout.setVisibility(View.VISIBLE);
                    if (null != account) {
                        manager.setAuthToken(account, "com.galmelor.pointer", null);
                    }
                } else {
                    // Any other status is shown as the generic server error.
                    message = context.getString(R.string.internal_server_error);
                    fragment.loginLayout.setVisibility(View.VISIBLE);
                }
            }
            // Each path that gets this far shows one long toast with the chosen message.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onCancelled(TokenResponse tokenResponse) {
            final LoginFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            fragment.loginTask = null;
            // make the progress bar go away and show the form
            fragment.progressBar.setVisibility(View.INVISIBLE);
            fragment.loginLayout.setVisibility(View.VISIBLE);
            if (null != fragment.listener) {
                fragment.listener.onLoginCancelled();
            }
        }
    }
}
