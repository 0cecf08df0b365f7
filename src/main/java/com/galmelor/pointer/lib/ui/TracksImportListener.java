/*
 * Dialog button listener that finds the track selected in the fragment tagged TracksFragment and
 * starts a DeleteTrackPointsTask for it.
 */
package com.galmelor.pointer.lib.ui;

import android.content.DialogInterface;

import com.galmelor.pointer.lib.project.track.TrackInfo;
import com.galmelor.pointer.lib.ui.fragments.TracksFragment;

class TracksImportListener implements DialogInterface.OnClickListener {

    final LocationMapActivity activity;

    TracksImportListener(LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final TracksFragment fragment = (TracksFragment) activity.getSupportFragmentManager().findFragmentByTag("TracksFragment");
        // Without that fragment or a selected track, the click has no effect.
        if (null == fragment)
            return;
        final TrackInfo trackInfo = fragment.getSelectedTrack();
        if (null == trackInfo)
            return;
        new LocationMapActivity.DeleteTrackPointsTask(trackInfo, activity).execute();
    }
}
