/*
 * Click handler that forwards a tap to the owning CancelDialogFragment's listener, calling
 * onCancel only when a listener is set.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    CancelClickListener(CancelDialogFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public void onClick(View view) {
        if (fragment.listener != null) {
            fragment.listener.onCancel();
        }
    }

    final CancelDialogFragment fragment;
}
