/*
 * Negative-button handler of the track deletion dialog built in TracksFragment; it only cancels
 * the dialog and deletes nothing.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.content.DialogInterface;

class TracksCancelListener implements DialogInterface.OnClickListener
{
    final TracksFragment fragment;

    TracksCancelListener(TracksFragment fragment)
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
        // cancel() also notifies any cancel listener of the dialog before dismissing it.
        dialog.cancel();
    }
}
