package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class StartButtonsQuitClickListener implements View.OnClickListener {

    final StartButtonsFragment fragment;

    StartButtonsQuitClickListener(StartButtonsFragment f){
        fragment = f;
    }

    @Override
    public void onClick(View view) {

        // The create request is ignored when no listener is attached to the fragment.
        if (fragment.listener != null) {
            fragment.listener.onCreateRequested();
        }
    }
}
