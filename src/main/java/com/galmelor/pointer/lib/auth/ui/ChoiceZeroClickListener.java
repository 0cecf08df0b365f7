/*
 * Click handler that reports account choice 0 to the owning fragment's listener, and does nothing
 * while that listener is null.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.view.View;

class ChoiceZeroClickListener implements View.OnClickListener {
    final AccountChoiceFragment fragment;

    ChoiceZeroClickListener(AccountChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (null !=  fragment.listener) {
            fragment.listener.onAccountChosen(0);
        }
    }
}
