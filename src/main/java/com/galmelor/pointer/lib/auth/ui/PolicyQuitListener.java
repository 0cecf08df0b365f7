/*
 * Quit button handler that forwards the tap to the fragment's PrivacyPolicyListener, and ignores
 * it once the listener has been cleared on detach.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.view.View;

class PolicyQuitListener implements View.OnClickListener {
    final PrivacyPolicyFragment fragment;

    PolicyQuitListener(PrivacyPolicyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (null != fragment.listener) {
            fragment.listener.onQuit();
        }
    }
}
