/*
 * Runs as an IntentService that turns one stored track into a GPX or KML file in the public
 * Downloads folder, reporting progress through one notification keyed by the remote track id.
 * onHandleIntent resolves the track and its project from the store, opens a temp file and a cursor
 * of track rows, then either writes GPX itself or hands the cursor to KmlExporter. When asked to
 * upload, it summarises the track rows into a LocalTrack, passes the finished file to the
 * subclass's upload, and copies server fields from a successful JSON reply into the sync table. An
 * exception after setup deletes the file and shows a failure notification.
 */
package com.galmelor.pointer.lib.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.util.Xml;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.auth.AuthUris;
import com.galmelor.pointer.lib.auth.response.BaseResponse;
import com.galmelor.pointer.lib.auth.response.Failable;
import com.galmelor.pointer.lib.error.LabelMarker;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectDatabaseHelper;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.ProjectStore;
import com.galmelor.pointer.lib.project.track.KmlExporter;
import com.galmelor.pointer.lib.project.track.LocalTrack;
import com.galmelor.pointer.lib.project.track.RemoteTrack;
import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.project.track.TrackInfo;
import com.galmelor.pointer.lib.projections.utm.UtmPoint;
import com.galmelor.pointer.lib.projections.utm.UtmProjection;
import com.galmelor.pointer.lib.projections.utm.UtmZone;

import geodesy.Ellipsoid;
import app.bits.BitPacking;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Export a track to a standard GPX or KML file
 */
public abstract class ExportTrackServiceBase extends IntentService {
  
  /**
   * Produces GPX timestamps such as 1970-01-01T00:00:00Z for epoch 0; the literal Z only matches
   * the output because the static block pins this formatter to UTC.
   */
  @SuppressLint("SimpleDateFormat")
  public static final SimpleDateFormat ISO_UTC_FORMAT = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ss'Z'");
  
  public static final SimpleDateFormat LOCAL_DATE_FORMAT = new SimpleDateFormat(
      "yyyy.MM.dd HH:mm:ss", Locale.getDefault());
 
  /**
   * Last progress percentage shown; kept on the instance so the notification is rebuilt only when
   * the integer percent changes.
   */
  int lastPercent = 0;
  
  static {
    ISO_UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
  }

  protected ExportTrackServiceBase() {
    // The name is used for the IntentService worker thread.
    super("ExportTrackService");
  }

  /**
   * Subclass hook that sends the finished, closed export file; the caller treats isError on the
   * returned Failable as the upload outcome and, for a BaseResponse, reads its JSON. This class
   * passes null for hashes.
   */
  protected abstract Failable upload(final Context context, 
      File file, 
      LocalTrack localTrack, 
      int localEditionId,
      String extension, LabelMarker hashes);
  
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent == null) return;
    
    // -1 is the sentinel for a missing track id, so an intent without this extra is ignored.
    final int trackId = intent.getIntExtra("com.galmelor.pointer.track_id", -1);
    if (-1 == trackId) return;
    
    final ProjectStore store = ProjectFactoryHolder.getFactory().createProjectStore(this);
    final RemoteTrack trackInfo = store.getRemoteTrack(trackId);
    if (trackInfo == null) return;
    
    // The value from getDuration acts as a packed key: BitPacking.getHigh of it selects the
    // project edition, and the int cast below keeps its low 32 bits as the local track id used to
    // query rows.
    final int localEditionId = BitPacking.getHigh(trackInfo.getDuration());
    final ProjectBase project = store.getProject(localEditionId);
    if (project == null) return;
    
    final String extension = intent.getStringExtra("com.galmelor.pointer.type");
    if (extension == null) {
      Log.e("ExportTrackService", "Export track service called without passing extension");
      return;
    }

    final boolean upload = intent.getBooleanExtra("com.galmelor.pointer.upload", false);

    final int localTrackId = (int)trackInfo.getDuration();
    
    final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
    final NotificationCompat.Builder notificationBuilder = new NotificationCompat
        .Builder(this, "default");

    // The extension must start with a dot: substring(1) turns ".gpx" into "GPX" for the title.
    PointerApp.applyTitleAndText(this, notificationBuilder, getString(R.string.title_notification_exporting_track,
        (upload ? getString(R.string.and_uploading) : ""),
            trackInfo.getName() == null ? "unnamed" : trackInfo.getName(), extension.substring(1).toUpperCase()),
        getString(R.string.percentage, 0));

    notificationBuilder.setSmallIcon(R.drawable.ic_stat_track).setAutoCancel(false);

    final File file;
    final Cursor trackData;
    final XmlSerializer serializer;

    try {
      // The extension becomes the temp file suffix, so the file is named track followed by
      // generated digits and .gpx or .kml; a failure here happens before anything is written, so
      // only the failure notification is shown.
      file = File.createTempFile("track", extension, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
      serializer = Xml.newSerializer();
      trackData = project.queryTracks(localTrackId);
    } catch (Exception e) {
      e.printStackTrace();
      showFailureNotification(notificationBuilder, trackId, notificationManager);
      return;
    }

    try {
      try {

        // Checked before the first notify, so an empty track produces only the failure
        // notification.
        if (trackData.getCount() < 1) {
          // we have no position data, give up
          file.delete();
          showFailureNotification(notificationBuilder, trackId, notificationManager);
          return;
        }
  
        final int total = trackData.getCount();
  
        final Intent notificationIntent = new Intent(Intent.ACTION_SEND);
  
        // Posts the initial 0% notification; the tag plus trackId identify it, so each later
        // notify replaces it instead of adding another.
        notificationManager.notify("ExportTrackService", trackId, notificationBuilder.build());
  
        String creator = new StringBuilder().append(getString(R.string.app_name))
            .append(" ")
            .append(this.getPackageManager().getPackageInfo(
                this.getPackageName(), 0).versionName).toString();
        
        final UtmProjection projection = new UtmProjection(Ellipsoid.WGS84);
        final UtmZone zone = new UtmZone(project.getZone());

        final FileOutputStream fos = new FileOutputStream(file);
  
        try {
          serializer.setOutput(fos, "UTF-8");
          serializer.startDocument("UTF-8", false);
          serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
  
          if (".gpx".equalsIgnoreCase(extension)) {
  
            // EXTRA_STREAM points the share chooser at the written file.
            notificationIntent.setType("application/gpx")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .putExtra(Intent.EXTRA_SUBJECT, "GPX track");
  
            serializer.startTag(null, "gpx")
                .attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1")
                .attribute(null, "creator", creator)
                .attribute(null, "version", "1.1")
                .attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
                .attribute(null, "xsi:schemaLocation",
                    "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd")
                .startTag(null, "trk")
                .startTag(null, "name").text("TRACK_" + trackId).endTag(null, "name");
  
            final double[] latLon = new double[2];
            final UtmPoint utmPoint = new UtmPoint();
            utmPoint.zone = zone;
            double lat, lon;
  
            int current = 0;
  
            // Each pass writes one trkseg. TrackData.advanceToValidRow decides whether another
            // segment starts; when it returns false the trk and gpx elements are closed, and this
            // is the only way out of the loop.
            do {
              boolean newSegment = TrackData.advanceToValidRow(trackData);
              if (newSegment) {
                serializer.startTag(null, "trkseg");
              } else {
                serializer.endTag(null, "trk");
                serializer.endTag(null, "gpx");
                break;
              }
  
              do {
  
                // a point without coordinates closes the current segment
                if (trackData.isNull(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX) ||
                    trackData.isNull(ProjectDatabaseHelper.TRACK_DATA_X_INDEX)) {
                  // Breaking here ends the segment but leaves the cursor on this row for the next
                  // advanceToValidRow call.
                  break;
                }

                serializer.startTag(null, "trkpt");
                // The columns are read as northing, easting and (column 3) a millisecond
                // timestamp, all in the project's UTM zone.
                utmPoint.north = trackData.getInt(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX);
                utmPoint.east = trackData.getInt(ProjectDatabaseHelper.TRACK_DATA_X_INDEX);
                projection.toLatLon(utmPoint, latLon);
                
                lat = latLon[0];
                lon = latLon[1];
  
                // Locale.US keeps a dot decimal separator whatever the device locale, so a
                // latitude of 32.0853 is written as 32.085300.
                serializer.attribute(null, "lat", String.format(Locale.US, "%.6f", lat))
                    .attribute(null, "lon", String.format(Locale.US, "%.6f", lon))
                    .startTag(null, "time")
                    .text(ISO_UTC_FORMAT.format(new Date(trackData.getLong(3))))
                    .endTag(null, "time").endTag(null, "trkpt");
  
                // Integer division: with total 250, points 1 and 2 give 0 and point 3 gives
                // 300/250 = 1, so the notification changes about once per percent rather than once
                // per point.
                final int percent = (++current * 100 / total);
                if (lastPercent != percent) {
                  lastPercent = percent;
                  PointerApp.applyText(notificationBuilder, getString(R.string.percentage, percent));
                  notificationManager.notify("ExportTrackService", trackId, notificationBuilder.build());
                }
  
              } while (trackData.moveToNext());
  
              serializer.endTag(null, "trkseg");
  
            } while (true);
          } else if (".kml".equalsIgnoreCase(extension)) {
  
            notificationIntent.setType("application/vnd.google-earth.kml+xml").putExtra(
                Intent.EXTRA_STREAM, Uri.fromFile(file));

            // KML writing, including its progress reporting, is delegated; the listener gets the
            // same builder, manager and trackId, so it updates the same notification.
            KmlExporter.writeKml(serializer,
                trackData,
                "TRACK_" + trackId,
                "Created with " + creator,
                new UtmZone(project.getZone()),
                new ExportTrackProgressListener(this, notificationBuilder, notificationManager, trackId), trackInfo.getElevation());
          }
  
          serializer.endDocument();
        } finally {
          // Closing in finally releases the stream even when serialization throws; the outer catch
          // then deletes the partial file.
          fos.close();
        }

        if (upload) {
          // Aggregates the track's rows into one row: column 0 is the earliest timestamp, 1 the
          // latest, 2 the count of rows with a non-null northing, since COUNT skips nulls.
          final Cursor cursor = project.getWritableDatabase2().query("_track_data",
              new String[] {
                  "MIN(timestamp)",
                  "MAX(timestamp)",
                  "COUNT(northing)"
              }, "track = ?", new String[] { Integer.toString(localTrackId) },
              null, null, "timestamp DESC");

          try {

            if (cursor.moveToFirst()) {
              notificationBuilder.setContentInfo(getString(R.string.uploading));

              final boolean downloaded = store.isDownloaded(trackInfo.getDuration());
              // Elevation is carried into the LocalTrack only when the track is downloaded and the
              // store has a value; otherwise 0.0 is used.
              final Double elevation = store.getCoordinate(trackInfo.getDuration());

              final LocalTrack localTrack = new LocalTrack(trackInfo.getId(), trackInfo.getDuration(),
                  cursor.getInt(2),
                  -1,
                  new Date(cursor.getLong(0)),
                  new Date(cursor.getLong(1)),
                  TrackInfo.SyncState.LOCAL,
                      trackInfo.getName() != null ? trackInfo.getName() : "",
                  downloaded && elevation != null ? elevation : 0.0);
              localTrack.setSelected(downloaded);
              
              // The file stream is already closed here, so the subclass receives the complete
              // export.
              final Failable result = upload(this, file, localTrack,
                  localEditionId,
                  extension, null);

              if (result.isError()) {
                PointerApp.applyText(notificationBuilder, getString(R.string.failed));
                Log.d("ExportTrackService", "failed to upload track " + trackInfo.getName());
              } else {
                PointerApp.applyText(notificationBuilder, getString(R.string.uploaded_successfully));

                if (result instanceof BaseResponse) {
                  final JSONObject json = ((BaseResponse)result).getJson();
                  if (json != null) {
                    // Absent keys map to -1 or null and are then left out of the ContentValues, so
                    // the update touches only columns the server returned.
                    final int serverTrackId = json.has("server_track_id") ? json.getInt("server_track_id") : -1;
                    final String url = json.has("url") ? json.getString("url") : null;
                    final String deviceName = json.has("device_name") ? json.getString("device_name") : null;
                    final String name = json.has("name") ? json.getString("name") : null;
                    final Long time = json.has("date") ? json.getLong("date") : null;
                    final String filename = json.has("filename") ? json.getString("filename") : null;

                    // Without a server track id nothing is written back.
                    if (-1 != serverTrackId) {
                      final ContentValues values = new ContentValues(6);
                      values.put("remote_id", serverTrackId);
                      values.put("exist", 1);
                      if (url != null) values.put("url", url);
                      if (deviceName != null) values.put("device_name", deviceName);
                      if (name != null) values.put("name", name);
                      if (time != null) values.put("timestamp", time);
                      if (filename != null) values.put("filename", filename);

                      final ContentResolver resolver = getContentResolver();

                      // Matches sync rows by local_id, compared against the same packed value that
                      // selected the project edition.
                      resolver.update(AuthUris.SYNC_URI, values, "local_id = ?",
                          new String[] { Long.toString(trackInfo.getDuration()) });
                    }
                  }
                }
              }
            } else {
              notificationBuilder.setContentInfo(getString(R.string.failed));
            }
          } finally {
            cursor.close();
          }

          notificationBuilder.setAutoCancel(true);
        } else {
          PointerApp.applyTitleAndText(this, notificationBuilder, getString(R.string.tap_to_share_the_track),
              getString(R.string.done));
        }

        // Both paths end with a share chooser as the tap action; using trackId as the request code
        // keeps one PendingIntent per track, and FLAG_UPDATE_CURRENT refreshes its extras with
        // this file's Uri.
        notificationBuilder.setContentIntent(
            PendingIntent.getActivity(this, trackId,
                Intent.createChooser(notificationIntent,
                    getString(R.string.share_track_through)),
                PendingIntent.FLAG_UPDATE_CURRENT))
            .setAutoCancel(true);
        
        notificationManager.notify("ExportTrackService", trackId, notificationBuilder.build());
  
      } finally {
        // Closed in finally so the cursor is released on success, on the early return for an empty
        // track, and on exceptions.
        trackData.close();
      }
    } catch (Exception e) {
      // Covers serialization, I/O, package lookup and JSON errors; the file is removed and the
      // failure message replaces the progress notification.
      e.printStackTrace();
      file.delete();
      showFailureNotification(notificationBuilder, trackId, notificationManager);
    }
  }

  private void showFailureNotification(
      NotificationCompat.Builder builder, 
      int remoteTrackId, 
      NotificationManagerCompat notificationManager) {
    // Tapping the failure notification opens the app's launcher entry, built from the service
    // intent the application provides.
    final Intent intent = (((PointerApp)getApplication()).getServiceIntent());
    intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    builder.setContentIntent(
        PendingIntent.getActivity(this, 0, intent, 0))
            .setAutoCancel(true);
    
    PointerApp.applyText(builder, getString(R.string.failed));

    // Same tag and id as the progress notification, so the failure message replaces it.
    notificationManager.notify("ExportTrackService", remoteTrackId, builder.build());
  }
}
