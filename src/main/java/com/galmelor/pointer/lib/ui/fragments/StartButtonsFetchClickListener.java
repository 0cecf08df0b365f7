package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class StartButtonsFetchClickListener implements View.OnClickListener {

    final StartButtonsFragment fragment;

    StartButtonsFetchClickListener(StartButtonsFragment f){
        fragment = f;
    }

    @Override
    public void onClick(View view) {

        // The import request is forwarded only when a listener is attached; otherwise nothing happens.
        if (fragment.listener != null) {
            fragment.listener.onImportZemRequested();
        }
    }
}
