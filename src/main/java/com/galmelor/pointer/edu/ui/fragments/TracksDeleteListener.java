/*
 * Positive-button handler of the track deletion dialog: it starts a
 * TracksFragment.DeleteTrackTask, which deletes the selected track's data in the background and
 * then reloads the list.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.content.DialogInterface;

class TracksDeleteListener implements DialogInterface.OnClickListener
{
    final TracksFragment fragment;

    TracksDeleteListener(TracksFragment fragment)
    {
        this.fragment = fragment;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A new task is created per click, because an AsyncTask instance can be executed only
        // once.
        new TracksFragment.DeleteTrackTask(fragment).execute();
    }
}
