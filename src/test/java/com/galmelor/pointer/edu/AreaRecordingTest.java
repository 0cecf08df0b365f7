/*
 * Checks area recording on the map with GPS on: the map menu's area item only shows the
 * full-version toast, while the notification's Record area action starts area mode. Fixes then
 * build the area, and Stop recording ends the mode and leaves the track's rows stored.
 */
package com.galmelor.pointer.edu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Area recording: an area recorded from the notification; the menu item keeps the edition's message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class AreaRecordingTest extends MapJobs {

    @Test
    public void areaFromNotificationReportsItsArea() throws Exception {
        select(R.id.itemMapGps);
        fix(LAT, LON);
        select(R.id.itemMapRecordArea);
        // Only the toast is checked, and recording must still be off, so the menu path must not
        // start any track.
        assertEquals(app.getString(R.string.available_only_in_full_version), ShadowToast.getTextOfLatestToast());
        assertFalse(service.isRecordingTrack());

        tap(R.string.title_record_area);
        assertTrue(service.isAreaMode());
        assertEquals(Arrays.asList("Save", "Stop recording"), actions());
        // Taken while recording, so the stored rows can still be queried after the mode ends.
        int track = service.getLayerId();
        fix(LAT + 0.001, LON);
        AppStart.settle();
        fix(LAT + 0.002, LON);
        // Two unlabeled fixes give no area yet, so the status line ends with the invalid-area
        // text.
        assertTrue(status(), status().endsWith(app.getString(R.string.invalid_area)));

        // Vertices as the full edition's marker labels them: three corners of a right triangle.
        service.getTrackPoints().getLast().setLabel("1");
        fix(LAT + 0.002, LON + 0.0012);
        service.getTrackPoints().getLast().setLabel("1");
        fix(LAT + 0.003, LON + 0.0012);
        service.getTrackPoints().getLast().setLabel("1");
        fix(LAT + 0.0031, LON + 0.0012);
        AppStart.settle();
        fix(LAT + 0.0032, LON + 0.0012);
        // The right angle is at the second labeled corner, with legs of about 111 m northward and
        // 100 m eastward at this latitude, so half their product gives roughly 5550 m².
        assertTrue(status(), status().endsWith(app.getString(R.string.area_status) + "5550m²"));

        tap(R.string.title_stop_recording_track);
        assertFalse(service.isAreaMode());
        assertEquals(7, rows(track).size());
    }
}
