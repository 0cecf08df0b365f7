/*
 * Login button handler that validates the form and starts the login only when every check for the
 * current mode passes.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginFragment fragment;
    LoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        // check fragment validity first
        if (fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()) {
            // Register mode needs a valid email, a password of at least six characters and a
            // matching repeat; the && chain stops at the first failure, so only that field shows
            // an error and takes focus.
            if (fragment.registerMode) {
                if (fragment.validateEmail()
                        && fragment.validatePassword()
                        && fragment.passwordsMatch()) {
                    // do login with the server
                    fragment.startLogin();
                }
            }
            // Login mode checks the confirmation code first, and that check only applies when the
            // code field is visible.
            if (!fragment.registerMode) {
                if (fragment.validateConfirmationCode()
                        && fragment.validateEmail()
                        && fragment.validatePassword()) {
                    // do login with the server
                    fragment.startLogin();
                }
            }
        }
    }
}
