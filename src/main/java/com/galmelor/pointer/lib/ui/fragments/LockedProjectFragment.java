/*
 * Dialog that shows progress while a project is locked, using a progress bar and status text from
 * its layout. A ProgressReceiver updates both from local broadcasts. The receiver is registered
 * for ACTION_PROGRESS in onResume and unregistered in onPause, so updates arrive only while the
 * fragment is resumed.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;

public class LockedProjectFragment extends DialogFragment {

    /**
     * Set in onCreateView and written directly by ProgressReceiver, hence package-private.
     */
    ProgressBar progressBar;
    private TextView statusText;

    /**
     * One receiver for the fragment's lifetime, so onPause unregisters the same object that
     * onResume registered.
     */
    private final BroadcastReceiver progressReceiver = new ProgressReceiver(this);

    public void setStatusMessage(CharSequence message) {

        // Ignored until onCreateView has found the status view.
        if (null != statusText) {
            statusText.setText(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_locked_project, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBarLockedProject);
        statusText = (TextView) v.findViewById(R.id.textViewLockedProjectStatus);

        return v;
    }

    @Override
    public void onPause() {

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, new IntentFilter("ACTION_PROGRESS"));
    }
}
