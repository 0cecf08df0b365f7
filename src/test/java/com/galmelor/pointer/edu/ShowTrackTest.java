/*
 * Robolectric tests of the map's select-track menu item, run on the map activity and project
 * inherited from MapJobs. The first test stores a three-point track under id 3, picks it in the
 * select-track dialog with show-on-map ticked and the ZOOM_TO_LAST spinner position chosen, then
 * runs the started TrackDataToCacheService. It then checks the cache files, the project's current
 * id, the map state and the drawn track layer. The second test checks that a project with no
 * tracks gets a toast and no dialog.
 */
package com.galmelor.pointer.edu;

import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.services.TrackDataToCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayDeque;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Showing a recorded track on the map: a recorded track chosen in the select-track dialog is cached, drawn and zoomed to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class ShowTrackTest extends MapJobs {

    @Test
    public void selectedTrackIsCachedDrawnAndZoomedTo() throws Exception {
        // Three points ten seconds apart; only the middle one carries a label, so the track holds
        // one mark as well as plain points.
        ArrayDeque<TrackData> points = new ArrayDeque<>();
        points.add(new TrackData(4600010, 500020, 1700000000000L, LAT, LON));
        TrackData mark = new TrackData(4600110, 500020, 1700000010000L, LAT, LON);
        mark.setLabel("1");
        points.add(mark);
        points.add(new TrackData(4600210, 500120, 1700000020000L, LAT, LON));
        // Track id 3 here is the value later expected from both getCurrentId and the track layer's
        // getTrackIndex.
        project().insertTrackData(3, points, false, false);

        select(R.id.itemMapSelectTrack);
        // The dialog is taken as the last fragment added; settle() then lets its list load before
        // the row count is read.
        DialogFragment dialog = (DialogFragment) map.getSupportFragmentManager().getFragments().get(map.getSupportFragmentManager().getFragments().size() - 1);
        AppStart.settle();
        ListView list = dialog.getView().findViewById(android.R.id.list);
        // Exactly one row, the track stored above.
        assertEquals(1, list.getCount());
        // Selecting the row, ticking show-on-map and choosing the ZOOM_TO_LAST position together
        // form the request that OK sends.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ((CheckBox) dialog.getView().findViewById(R.id.checkBoxSelectTrackShowOnMap)).setChecked(true);
        ((Spinner) dialog.getView().findViewById(R.id.spinnerSelectTrackZoomTo)).setSelection(TrackDataToCacheService.ZoomMode.ZOOM_TO_LAST.value);
        dialog.getView().findViewById(R.id.buttonSelectTrackOk).performClick();
        AppStart.settle();

        // The OK click only starts the service; running it here, synchronously, writes the cache
        // files before they are checked.
        runStartedService(TrackDataToCacheService.class);
        assertTrue(new File(project().getPath(), "_track/_track.cd").length() > 0);
        assertTrue(new File(project().getPath(), "_track/_marks.cd").length() > 0);
        assertEquals(3, project().getCurrentId());

        // drawingView and trackLayer are private fields, so both are reached by reflection.
        Object drawing = ReflectionHelpers.getField(map.getSupportFragmentManager().findFragmentByTag("MapFragment"), "drawingView");
        float[] state = ReflectionHelpers.callInstanceMethod(drawing, "getMapState");
        // The first two map-state values after zooming to the last point must match exactly, as
        // the delta is 0.
        assertArrayEquals(new float[]{120f, 210f}, new float[]{state[0], state[1]}, 0f);
        Object track = ReflectionHelpers.getField(drawing, "trackLayer");
        assertNotNull(track);
        assertEquals(3, ReflectionHelpers.<Integer>callInstanceMethod(track, "getTrackIndex").intValue());
    }

    @Test
    public void selectTrackWithoutTracksSaysSo() throws Exception {
        // With no stored track, the menu item shows the no_tracks toast, and no DialogFragment is
        // added.
        select(R.id.itemMapSelectTrack);
        assertEquals(app.getString(R.string.no_tracks), ShadowToast.getTextOfLatestToast());
        assertTrue(map.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
    }
}
