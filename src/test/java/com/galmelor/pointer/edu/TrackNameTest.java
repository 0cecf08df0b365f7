/*
 * Robolectric test of the two naming dialogs on the map activity from MapJobs. The track-name
 * dialog opens prefilled from its "name" argument, and confirming a new name shows the
 * full-version toast and closes it. The waypoint dialog, shown without arguments, closes on
 * confirm with no toast at all.
 */
package com.galmelor.pointer.edu;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.galmelor.pointer.lib.ui.fragments.TrackNameFragment;
import com.galmelor.pointer.lib.ui.fragments.WaypointNameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Naming tracks and waypoints: the track-name and waypoint-name dialogs on the map; renaming keeps the edition's message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class TrackNameTest extends MapJobs {

    @Test
    public void nameDialogsOpenAndRenameKeepsFullVersionMessage() throws Exception {
        // The "name" argument is what fills the edit text when the dialog opens.
        TrackNameFragment rename = new TrackNameFragment();
        Bundle args = new Bundle();
        args.putString("name", "TRACK_1");
        rename.setArguments(args);
        rename.show(map.getSupportFragmentManager(), "rename");
        AppStart.settle();
        AlertDialog dialog = (AlertDialog) rename.getDialog();
        EditText name = dialog.findViewById(R.id.editTextRenameTrack);
        assertEquals("TRACK_1", name.getText().toString());
        name.setText("Morning walk");
        // Confirming the rename gives the full-version toast and dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.available_only_in_full_version), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Toasts are cleared here, so the final count covers only the waypoint step.
        ShadowToast.reset();
        WaypointNameFragment waypoint = new WaypointNameFragment();
        waypoint.show(map.getSupportFragmentManager(), "waypoint");
        AppStart.settle();
        AlertDialog named = (AlertDialog) waypoint.getDialog();
        ((EditText) named.findViewById(R.id.editTextRenameTrack)).setText("Spring");
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertFalse(named.isShowing());
        // Naming a waypoint shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
