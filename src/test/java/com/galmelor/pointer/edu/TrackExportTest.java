/*
 * Robolectric tests of exporting a recorded track from the manage-tracks screen through
 * ExportTrackService. point() projects a latitude and longitude into the project's UTM zone and
 * logs its time, and knownTrack() stores track 1 in two inserts separated by a gap. export()
 * selects the first listed track, picks a share item and runs the started service. It then follows
 * the finished notification's chooser to the shared content URI and reads the written file back
 * from public Downloads. One test checks the GPX and KML output against the stored points; the
 * other empties the point table between the request and the service run.
 */
package com.galmelor.pointer.edu;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.projections.utm.UtmPointInt;
import com.galmelor.pointer.lib.projections.utm.UtmProjection;
import com.galmelor.pointer.lib.projections.utm.UtmZone;
import com.galmelor.pointer.lib.services.ExportTrackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import geodesy.Ellipsoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Track export: the selected track exported to GPX and KML and offered for sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class TrackExportTest extends MapJobs {
    /**
     * Times of the points made by point(), in creation order; the expected <time> and <when> lists
     * are built from them in that same order.
     */
    final List<Long> times = new ArrayList<>();

    TrackData point(double lat, double lon, long t, String mark) {
        // UTM north and east in the project's zone; the original latitude and longitude are stored
        // alongside them.
        UtmPointInt p = new UtmProjection(Ellipsoid.WGS84).toUtmPointInt(lat, lon, new UtmZone(project().getZone()));
        TrackData data = new TrackData(p.north, p.east, t, lat, lon);
        // Null for ordinary points, "1" for the waypoint.
        data.setLabel(mark);
        times.add(t);
        return data;
    }

    /** Track 1: three points (the second a waypoint), a break, two more points. */
    void knownTrack() {
        ArrayDeque<TrackData> part = new ArrayDeque<>();
        part.add(point(LAT, LON, 1700000000000L, null));
        part.add(point(LAT + 0.001, LON, 1700000010000L, "1"));
        part.add(point(LAT + 0.002, LON, 1700000020000L, null));
        project().insertTrackData(1, part, true, false);
        // The last two points lie a minute past the current clock, well after the first batch's
        // fixed times; the test expects them as a second segment.
        long after = System.currentTimeMillis() + 60000;
        part.add(point(LAT + 0.002, LON + 0.0012, after, null));
        part.add(point(LAT + 0.003, LON + 0.0012, after + 10000, null));
        project().insertTrackData(1, part, false, false);
    }

    String export(int item) throws Exception {
        // Pending fragment transactions run first, so the tracks list exists before the decor view
        // is searched for it.
        map.getSupportFragmentManager().executePendingTransactions();
        ListView list = AppStart.find(map.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Each share item must show the check-the-notification toast; the export service it starts
        // is then run here, synchronously.
        select(item);
        assertEquals(app.getString(R.string.check_the_notification_for_progress), ShadowToast.getTextOfLatestToast());
        runStartedService(ExportTrackService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification tagged ExportTrackService with id 1 marks completion. Its content
        // intent wraps a chooser whose EXTRA_STREAM is the exported file's URI.
        Notification done = shadowOf(manager).getNotification("ExportTrackService", 1);
        assertEquals(app.getString(R.string.tap_to_share_the_track), done.extras.getString(Notification.EXTRA_TITLE));
        Intent chooser = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Removing the file name from the URI must leave the file provider's downloads path, so
        // that name maps onto the public Downloads directory.
        assertEquals("content://" + app.getString(R.string.file_provider_authority) + "/downloads/", file.toString().replace(file.getLastPathSegment(), ""));
        File written = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getLastPathSegment());
        return new String(Files.readAllBytes(written.toPath()), "UTF-8");
    }

    /**
     * Collects capture group 1 of every match, in order; each regex passed in needs at least one
     * group.
     */
    static List<String> all(String regex, String text) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    @Test
    public void selectedTrackIsExportedToGpxAndKml() throws Exception {
        // As on a device, the public Downloads directory lies inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        knownTrack();
        select(R.id.itemMapManageTracks);
        // Expected times are formatted in UTC with a literal Z, since they are compared with the
        // file contents as text.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> when = new ArrayList<>();
        for (long t : times) when.add(iso.format(new Date(t)));

        String gpx = export(R.id.itemTracksShareToGpx);
        // Two segments, one per insert; all five times, five lat values, and the last point within
        // 2e-5 degrees.
        assertEquals(gpx, 2, all("(<trkseg>)", gpx).size());
        assertEquals(when, all("<time>(.*)</time>", gpx));
        List<String> lat = all("lat=\"([0-9.]+)\"", gpx);
        assertEquals(5, lat.size());
        assertEquals(LAT + 0.003, Double.parseDouble(lat.get(4)), 2e-5);
        assertEquals(LON + 0.0012, Double.parseDouble(all("lon=\"([0-9.]+)\"", gpx).get(4)), 2e-5);

        String kml = export(R.id.itemTracksShareToKml);
        assertEquals(kml, 2, all("(<gx:Track>)", kml).size());
        assertEquals(when, all("<when>(.*)</when>", kml));
        // KML coordinates run longitude, latitude, altitude, so the fifth gx:coord is the last
        // point (LON+0.0012, LAT+0.003) at six decimals. The single <coordinates> entry is the
        // waypoint at LAT+0.001, which is 0.002 below the last point's latitude, with its label 1
        // as a value.
        assertEquals("27.001200 41.554700 0.0", all("<gx:coord>(.*)</gx:coord>", kml).get(4));
        assertEquals(java.util.Arrays.asList("27.000000,41.552700"), all("<coordinates>(.*)</coordinates>", kml));
        assertTrue(kml, kml.contains("<value>1</value>"));
    }

    @Test
    public void exportOfTrackWithoutPointsReportsFailure() throws Exception {
        // The export is requested, then every row of _track_data is deleted before the service
        // runs, so the service finds no points.
        knownTrack();
        select(R.id.itemMapManageTracks);
        ListView list = AppStart.find(map.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        select(R.id.itemTracksShareToKml);
        project().getWritableDatabase2().delete("_track_data", null, null);
        runStartedService(ExportTrackService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification failed = shadowOf(manager).getNotification("ExportTrackService", 1);
        // On failure the notification text is "failed", and its content intent is an ACTION_MAIN
        // intent rather than a share chooser.
        assertEquals(app.getString(R.string.failed), failed.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Intent.ACTION_MAIN, shadowOf(failed.contentIntent).getSavedIntent().getAction());
        // the empty file made for the export is gone
        String[] left = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list();
        // list() returns null when Downloads does not exist, so either null or an empty array
        // counts as no file left.
        assertTrue(null == left || 0 == left.length);
    }
}
