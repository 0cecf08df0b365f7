package com.galmelor.pointer.edu.ui;

import android.content.DialogInterface;

import com.galmelor.pointer.lib.ui.fragments.RecentProjectsFragment;

/**
 * Update the selected project in the recent project fragment and load the
 * required project with the AsyncTask.
 *
 */
class RecentProjectClickListener implements DialogInterface.OnClickListener {
    /**
     * Parent activity reference.
     */
    final MainActivity activity;

    /**
     * The called fragment reference.
     */
    final RecentProjectsFragment fragment;

    /**
     * The project position in the list.
     */
    final int position;

    /**
     * Sets the parent reference.
     *
     * @param activity parent activity reference.
     * @param fragment the called fragment reference.
     * @param position the required project position in the list.
     */
    RecentProjectClickListener(MainActivity activity, RecentProjectsFragment fragment, int position) {
        this.activity = activity;
        this.fragment = fragment;
        this.position = position;
    }

    /**
     * Perform the project loading and update the fragment in asynchronous mode.
     *
     * @param anInterface the parent dialog.
     * @param i           unused.
     */
    @Override
    public void onClick(DialogInterface anInterface, int i) {
        // The list selection is updated before the load starts. The recorded track is ended
        // before the project at this position loads, which needs the service to be connected.
        fragment.setSelectedProject(position);
        activity.locationService.stopTrack(true);
        new MainActivity.ProjectLoadTask(position, activity).execute();
    }
}
