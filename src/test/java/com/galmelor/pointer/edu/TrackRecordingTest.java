/*
 * Drives track recording through the MapJobs helpers: select picks map menu items, fix feeds a GPS
 * position, tap and actions cover the notification's buttons, and rows reads back the stored
 * points of a track id. Each test turns GPS on first and reads the new track's id from the service
 * right after recording starts. It then checks the stored rows after recording stops or a save is
 * forced. The waypoint test also reads the map fragment's renderer to see the live track and the
 * waypoint list.
 */
package com.galmelor.pointer.edu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import geometry.Point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Track recording: a track recorded from the map menu and the notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class TrackRecordingTest extends MapJobs {

    @Test
    public void recordedTrackIsSavedWithItsWaypointAndDrawnLive() throws Exception {
        // GPS is switched on and a first fix is given before recording starts; the rows asserted
        // below show that this fix becomes the track's first point (4600003).
        select(R.id.itemMapGps);
        fix(LAT, LON);
        select(R.id.itemMapStartRecordTrack);
        assertTrue(service.isRecordingTrack());
        assertTrue(item(map, R.id.itemMapStartRecordTrack).isChecked());
        // While recording, the notification offers these three buttons.
        assertEquals(Arrays.asList("Save", "Stop recording", "Mark"), actions());
        // Read right after start, getLayerId names the track being recorded, and rows needs that
        // id after recording stops.
        int track = service.getLayerId();
        fix(LAT + 0.001, LON);
        fix(LAT + 0.002, LON);
        // The waypoint is marked at the latest fix, so in the rows below the 1 sits on the LAT +
        // 0.002 point, not on the one that follows.
        tap(R.string.title_notification_mark_waypoint);
        fix(LAT + 0.002, LON + 0.0012);
        AppStart.settle();

        // The renderer and its fields are private, so they are reached by reflection through the
        // map fragment's drawingView.
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(
                map.getSupportFragmentManager().findFragmentByTag("MapFragment"), "drawingView"), "renderer");
        assertNotNull(ReflectionHelpers.getField(renderer, "highlightLayer"));
        List<Point> waypoints = ReflectionHelpers.getField(renderer, "pointList");
        assertEquals(1, waypoints.size());
        // 225 is the marked row's northing 4600225 less 4600000.
        assertEquals(225f, waypoints.get(0).getY(), 0f);

        select(R.id.itemMapStartRecordTrack);
        assertFalse(service.isRecordingTrack());
        // Each 0.001 degree of latitude adds about 111 to the first column (4600003, 4600114,
        // 4600225), and 0.0012 degree of longitude adds 100 to the second here.
        assertEquals(Arrays.asList("4600003 500000 null", "4600114 500000 null", "4600225 500000 1", "4600225 500100 null"), rows(track));
        assertEquals(Arrays.asList("GPS off", "Record track", "Record area"), actions());
        // After stop, a new fix must not bring the waypoint list back.
        fix(LAT + 0.003, LON + 0.0012);
        AppStart.settle();
        assertNull(ReflectionHelpers.getField(renderer, "pointList"));
    }

    @Test
    public void pointsAreWrittenFirstAtOnceThenEverySixteenAndOnSave() throws Exception {
        select(R.id.itemMapGps);
        tap(R.string.title_record_track);
        int track = service.getLayerId();
        // The first point is written as soon as it arrives.
        fix(LAT, LON);
        assertEquals(1, rows(track).size());
        // Fifteen more fixes stay buffered, so the count is still 1.
        for (int i = 1; i < 16; i++) fix(LAT + i * 0.0001, LON);
        assertEquals(1, rows(track).size());
        // The sixteenth buffered fix flushes them all: 1 + 16 = 17 rows.
        fix(LAT + 0.0016, LON);
        assertEquals(17, rows(track).size());
        fix(LAT + 0.0017, LON);
        // Save writes the one buffered point (18), so stopping afterwards adds nothing.
        tap(R.string.title_save_track);
        assertEquals(18, rows(track).size());
        tap(R.string.title_stop_recording_track);
        assertEquals(18, rows(track).size());
        assertFalse(service.isRecordingTrack());
    }

    @Test
    public void nextTrackGetsItsOwnId() throws Exception {
        select(R.id.itemMapGps);
        fix(LAT, LON);
        select(R.id.itemMapStartRecordTrack);
        int first = service.getLayerId();
        fix(LAT + 0.001, LON);
        // Stop, then start again: a second recording begins.
        select(R.id.itemMapStartRecordTrack);
        select(R.id.itemMapStartRecordTrack);
        fix(LAT + 0.002, LON);
        int second = service.getLayerId();
        select(R.id.itemMapStartRecordTrack);
        // Track ids are consecutive.
        assertEquals(first + 1, second);
        // The first track holds the fix from before its start and the LAT + 0.001 one.
        assertEquals(2, rows(first).size());
        // The second track holds only the fix made after it started, not the LAT + 0.001 one from
        // before.
        assertEquals(Arrays.asList("4600225 500000 null"), rows(second));
    }
}
