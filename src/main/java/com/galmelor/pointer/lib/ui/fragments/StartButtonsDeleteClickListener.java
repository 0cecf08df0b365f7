package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class StartButtonsDeleteClickListener implements View.OnClickListener {

    final StartButtonsFragment fragment;

    StartButtonsDeleteClickListener(StartButtonsFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        // The library request is forwarded only if a listener is attached; otherwise the click is ignored.
        if (fragment.listener != null) {
            fragment.listener.onLibraryRequested();
        }
    }
}
