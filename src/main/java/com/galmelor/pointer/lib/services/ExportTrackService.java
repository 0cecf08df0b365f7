/*
 * Writes one recorded track of a project to a GPX or KML file in the public Downloads directory,
 * and reports progress, success or failure in a notification keyed by the track id. A missing
 * track, project or extension extra ends the work without a notification. All track rows come from
 * one cursor. GPX is serialized here, with UTM coordinates in the project's zone converted to
 * latitude and longitude, while KML output is handed to KmlExporter along with a progress
 * listener. On success the notification opens a chooser that shares the file through a
 * FileProvider URI. On an exception, the partial file is deleted and a failure notice is shown.
 */
package com.galmelor.pointer.lib.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Xml;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectStore;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.TrackColumns;
import com.galmelor.pointer.lib.project.track.KmlExporter;
import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.projections.utm.UtmPoint;
import com.galmelor.pointer.lib.projections.utm.UtmProjection;
import com.galmelor.pointer.lib.projections.utm.UtmZone;

import geodesy.Ellipsoid;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class ExportTrackService extends IntentService {

    /**
     * This holds the last whole percentage pushed to the notification, so the notification is
     * rebuilt only when that value changes.
     */
    int lastPercent = 0;

    public ExportTrackService() {
        super("ExportTrackService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int track_id = intent.getIntExtra("com.galmelor.pointer.track_id", -1);
        if (-1 == track_id) {
            return;
        }
        ProjectStore store = ProjectFactoryHolder.getFactory().createProjectStore(this);
        int project_id = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
        if (-1 == project_id) {
            return;
        }
        ProjectBase project = store.getProject(project_id);
        if (project == null) {
            return;
        }
        String exportType = intent.getStringExtra("com.galmelor.pointer.type");
        if (exportType == null) {
            Log.e("ExportTrackService", "Export track service called without passing extension");
            return;
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
        // substring(1) drops the leading dot of the extension, which is also the temp-file suffix,
        // so ".gpx" is shown as "GPX".
        PointerApp.applyTitleAndText(this, builder, getString(R.string.title_notification_exporting_track, "", "unnamed", exportType.substring(1).toUpperCase()), getString(R.string.percentage, 0));
        builder.setSmallIcon(R.drawable.ic_stat_track).setAutoCancel(false);
        File file = null;
        try {
            // createTempFile adds a unique middle part to the name, so repeated exports of the
            // same track never overwrite each other.
            file = File.createTempFile("track", exportType, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            FileOutputStream fileOutputStream;
            XmlSerializer serializer = Xml.newSerializer();
            Cursor cursor = project.queryTracks(track_id);
            try {
                // An empty track deletes the new file and reports failure. The return still passes
                // through the finally, which closes the cursor.
                if (cursor.getCount() < 1) {
                    file.delete();
                    showFailure(builder, track_id, notificationManagerCompat);
                    return;
                }

                // The share intent starts without a type or stream. Each format branch below fills
                // these in, and the chooser is built from it only after writing ends.
                Intent share = new Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A file: URI may not leave the app (API 24+): the receiver reads the file through the FileProvider.
                Uri shared = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file);
                // The first notify shows the exporting title at 0% before any row is written.
                notificationManagerCompat.notify("ExportTrackService", track_id, builder.build());

                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The creator string is the app name, a space, and the installed versionName. It
                // appears in the GPX creator attribute and the KML description.
                String creator = new StringBuilder(getString(R.string.app_name)).append(" ").append(packageInfo.versionName).toString();
                UtmProjection projection = new UtmProjection(Ellipsoid.WGS84);
                UtmZone zone = new UtmZone(project.getZone());
                fileOutputStream = new FileOutputStream(file);
                try {
                    serializer.setOutput(fileOutputStream, "UTF-8");
                    serializer.startDocument("UTF-8", false);
                    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    // The full row count is the 100% mark, although rows skipped for missing
                    // coordinates never raise i.
                    final int count = cursor.getCount();
                    if (".gpx".equalsIgnoreCase(exportType)) {
                        share.setType("application/gpx").putExtra(Intent.EXTRA_STREAM, shared).putExtra(Intent.EXTRA_SUBJECT, "GPX track");
                        serializer.startTag(null, "gpx").attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1")
                                .attribute(null, "creator", creator)
                                .attribute(null, "version", "1.1")
                                .attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
                                .attribute(null, "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd")
                                .startTag(null, "trk")
                                .startTag(null, "name").text("TRACK_" + track_id).endTag(null, "name");
                        // The conversion writes into lola, which is reused for every point: index
                        // 0 is read as latitude and index 1 as longitude.
                        double[] lola = new double[2];
                        UtmPoint utmPoint = new UtmPoint();
                        utmPoint.zone = zone;
                        int i = 0;
                        // Each pass opens one trkseg. The inner loop writes rows until it reaches
                        // a row without X or Y or the end of the cursor, and the next
                        // advanceToValidRow call decides where the following segment begins.
                        while (TrackData.advanceToValidRow(cursor)) {
                            serializer.startTag(null, "trkseg");
                            do {
                                // a point without coordinates ends the current segment
                                if (cursor.isNull(TrackColumns.COLUMN_X) || cursor.isNull(TrackColumns.COLUMN_Y)) {
                                    break;
                                }
                                serializer.startTag(null, "trkpt");
                                // East and north are read as integers from the X and Y columns.
                                // The zone set above stays the same for every point.
                                utmPoint.east = cursor.getInt(TrackColumns.COLUMN_X);
                                utmPoint.north = cursor.getInt(TrackColumns.COLUMN_Y);
                                projection.toLatLon(utmPoint, lola);
                                // Locale.US forces a dot as the decimal separator, and six
                                // decimals are kept, for example 32.081234.
                                serializer.attribute(null, "lat", String.format(Locale.US, "%.6f", lola[0]))
                                        .attribute(null, "lon", String.format(Locale.US, "%.6f", lola[1]));
                                serializer.startTag(null, "time").text(ExportTrackServiceBase.ISO_UTC_FORMAT.format(new Date(cursor.getLong(TrackColumns.COLUMN_TIME)))).endTag(null, "time");
                                serializer.endTag(null, "trkpt");
                                i++;
                                // With 250 rows, the third point gives 300 / 250 = 1, so the
                                // notification changes from 0% to 1%.
                                int p = i * 100 / count;
                                if (lastPercent != p) {
                                    lastPercent = p;
                                    PointerApp.applyText(builder, getString(R.string.percentage, p));
                                    notificationManagerCompat.notify("ExportTrackService", track_id, builder.build());
                                }
                            } while (cursor.moveToNext());
                            serializer.endTag(null, "trkseg");
                        }
                        serializer.endTag(null, "trk");
                        serializer.endTag(null, "gpx");
                    } else if (".kml".equalsIgnoreCase(exportType)) {
                        share.setType("application/vnd.google-earth.kml+xml").putExtra(Intent.EXTRA_STREAM, shared);
                        // For KML, progress goes through ExportProgressListener, which receives
                        // the same builder, manager and track id as the GPX path.
                        KmlExporter.writeKml(serializer, cursor, "TRACK_" + track_id, "Created with " + creator, new UtmZone(project.getZone()), new ExportProgressListener(this, builder, notificationManagerCompat, track_id), null);
                    }
                    // endDocument flushes the serializer before the stream is closed, so the file
                    // is complete before the share notification appears.
                    serializer.endDocument();
                    fileOutputStream.close();
                    PointerApp.applyTitleAndText(this, builder, getString(R.string.tap_to_share_the_track), getString(R.string.done));
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                    // this track's request code, so the chooser shares this track's newest file.
                    builder.setContentIntent(PendingIntent.getActivity(this, track_id, Intent.createChooser(share, getString(R.string.share_track_through)), PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(true);
                    notificationManagerCompat.notify("ExportTrackService", track_id, builder.build());
                } catch (Throwable th) {
                    fileOutputStream.close();
                    throw th;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (file != null) {
                file.delete();
            }
            showFailure(builder, track_id, notificationManagerCompat);
        }
    }

    /**
     * This uses the same tag and track id as the progress notification, so it replaces that
     * notification. Tapping it opens the intent that PointerApp provides, set up as a launcher
     * main action.
     */
    private void showFailure(NotificationCompat.Builder builder, int track_id, NotificationManagerCompat notificationManagerCompat) {
        Intent mainIntent = ((PointerApp) getApplication()).getServiceIntent();
        mainIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with no flags means every failure notification shares one pending intent,
        // whichever track failed.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, 0)).setAutoCancel(true);
        PointerApp.applyText(builder, getString(R.string.failed));
        notificationManagerCompat.notify("ExportTrackService", track_id, builder.build());
    }
}
