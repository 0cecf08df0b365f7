/*
 * Seeds two tracks straight into the project, opens the tracks screen from the map menu, checks
 * each row's title and point count, and then deletes one track through its confirm dialog. track
 * writes points directly through the project instead of recording them. shown reads the visible
 * rows of the list. The expected titles are built from the same string resources with
 * SimpleDateFormat, which uses the default locale and time zone.
 */
package com.galmelor.pointer.edu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelor.pointer.lib.project.track.TrackData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Listing and deleting tracks: the tracks list with point counts and dates; delete asks first. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class TracksListTest extends MapJobs {
    /**
     * Milliseconds in one day, used to spread track 2 over several days.
     */
    static final long DAY = 86400000L;

    /**
     * Every point gets the same coordinates; only the times differ, and they decide the row's
     * title.
     */
    void track(int id, long... times) {
        ArrayDeque<TrackData> points = new ArrayDeque<>();
        for (long t : times) points.add(new TrackData(4600000, 500000, t, LAT, LON));
        project().insertTrackData(id, points, false, false);
    }

    /**
     * Only rows laid out as list children are read, each as name and point text joined by " / ",
     * the same shape as the expected strings built in the test.
     */
    List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewTrackItemName)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.textViewTrackPoints)).getText());
        }
        return rows;
    }

    @Test
    public void tracksAreListedAndDeletedAfterConfirmation() throws Exception {
        long t = 1700000000000L;
        // Three points a minute apart, all on one day.
        track(1, t, t + 60000, t + 120000);
        // Two points a day apart, so the title names a span of dates.
        track(2, t + 3 * DAY, t + 4 * DAY);
        select(R.id.itemMapManageTracks);
        assertEquals("Tracks: " + project().getName(), map.getTitle().toString());
        ListView list = AppStart.find(map.getWindow().getDecorView(), ListView.class);
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy"), minute = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // A track within one day shows its first time to the minute.
        String one = app.getString(R.string.track_recorded_on_date, minute.format(new Date(t))) + " / 3 points";
        // A track over several days shows its first day and its last time to the minute.
        String two = app.getString(R.string.track_recorded_dates, day.format(new Date(t + 3 * DAY)), minute.format(new Date(t + 4 * DAY))) + " / 2 points";
        List<String> rows = shown(list);
        // Row order is not fixed, so both rows are checked by containment plus the count;
        // rows.toString() is the failure message.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList(one, two)) && rows.size() == 2);

        // Rename only raises the full-version toast.
        select(R.id.itemTracksRename);
        assertEquals(app.getString(R.string.available_only_in_full_version), ShadowToast.getTextOfLatestToast());

        // Track 2's row is chosen with an item click before delete, so delete acts on that track.
        int row = rows.indexOf(two);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        select(R.id.itemTracksDelete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Delete first asks for confirmation, with this message.
        assertEquals(app.getString(R.string.erase_data_from_track), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion and the list refresh finish before anything is read back.
        AppStart.settle();
        // Only track 2's points go; track 1 keeps all 3 and stays listed.
        assertEquals(0, rows(2).size());
        assertEquals(3, rows(1).size());
        assertEquals(Arrays.asList(one), shown(list));
    }
}
