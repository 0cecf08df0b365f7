/*
 * Click handler that forwards an open request to the start-buttons fragment's listener.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class StartButtonsPauseClickListener implements View.OnClickListener {

    final StartButtonsFragment fragment;

    StartButtonsPauseClickListener(StartButtonsFragment f){
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        // With no listener attached, the open click is ignored.
        if (fragment.listener != null) {
            fragment.listener.onOpenRequested();
        }
    }
}
