package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class StartButtonsInitClickListener implements View.OnClickListener {

    final StartButtonsFragment fragment;

    StartButtonsInitClickListener(StartButtonsFragment f){
        fragment = f;

    }

    @Override
    public void onClick(View view) {

        // The remote request is forwarded only when the fragment has a listener attached.
        if (fragment.listener != null) {
            fragment.listener.onRemoteRequested();
        }
    }
}
