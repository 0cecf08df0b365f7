/*
 * Imports a downloaded KML track file into a project's SQLite track table as a background
 * IntentService job. onHandleIntent reads the remote track id and project id from the intent and
 * looks both up through the project store. It then finds the file in the app's external _downloads
 * folder and parses it with DOM. Each gx:Track coordinate becomes a row with UTM easting/northing,
 * latitude, longitude and a timestamp, and each Point placemark marks the row whose timestamp
 * equals its name. All row writes and the sync-table link run in one database transaction, and one
 * notification keyed by the track id reports done or failed.
 */
package com.galmelor.pointer.lib.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.auth.AuthUris;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.ProjectStore;
import com.galmelor.pointer.lib.project.track.RemoteTrack;
import com.galmelor.pointer.lib.projections.utm.UtmPoint;
import com.galmelor.pointer.lib.projections.utm.UtmProjection;
import com.galmelor.pointer.lib.projections.utm.UtmZone;

import geodesy.Ellipsoid;
import app.bits.BitPacking;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Work arrives as intents that IntentService handles one at a time on its worker thread, and no
 * per-import state is kept in fields, so each call to onHandleIntent starts fresh.
 */
public class ImportTrackService extends IntentService {

    public ImportTrackService() {
        // The string passed to IntentService names its worker thread.
        super("ImportTrackService");
    }

    /**
     * Logs the error and sets the notification text to the failed string. The notification is
     * posted under the same tag and track id as the done notification, so whichever is posted last
     * is the one shown for this track.
     */
    private void notifyFailure(String error, NotificationManagerCompat notificationManager, Builder notificationBuilder, int trackId) {
        Log.e("ImportTrackService", error);
        PointerApp.applyText(notificationBuilder, getString(R.string.failed));
        notificationManager.notify("ImportTrackService", trackId, notificationBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            // Both extras default to -1, which is treated as missing, so an actual id of -1 is
            // rejected as well.
            final int trackId = intent.getIntExtra("com.galmelor.pointer.track_id", -1);
            if (-1 == trackId) {
                Log.e("ImportTrackService", "Invalid track id");
                return;
            }
            final int projectId = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
            if (-1 == projectId) {
                Log.e("ImportTrackService", "Invalid project id");
                return;
            }
            // The project supplies the database, the UTM zone and the layer count, and the remote
            // track supplies the file name and the id used for the notification.
            final ProjectStore projectStore = ProjectFactoryHolder.getFactory().createProjectStore(this);
            final ProjectBase project = projectStore.getProject(projectId);
            final RemoteTrack track = projectStore.getRemoteTrack(trackId);

            if (track == null) {
                Log.e("ImportTrackService", "Track " + trackId + " doesn't exist");
                return;
            }

            if (project == null) {
                Log.e("ImportTrackService", "Project " + projectId + " doesn't exist");
                return;
            }

            // The file must already be downloaded; a track named run.kml is read from <external
            // files dir>/_downloads/run.kml. A missing file ends the job without any notification.
            final File localFile = new File(getExternalFilesDir(null), "_downloads/" + track.getName());
            if (!localFile.exists()) {
                Log.e("ImportTrackService", "File " + track.getName() + " doesn't exist");
                return;
            }
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // The builder is prepared here with a title and 0 percent text but is not posted. It
            // first appears through notifyFailure or the done step, and both of these overwrite
            // the text.
            final Builder notificationBuilder = new Builder(this, "default");

            PointerApp.applyTitleAndText(this, notificationBuilder, getString(R.string.importing_track, track.getName()), getString(R.string.percentage, (int)0));
            notificationBuilder.setSmallIcon(R.drawable.ic_action_track).setAutoCancel(false);

            // Only names ending in .kml are imported, and any other name ends the job with no
            // notification.
            if (track.getName().endsWith(".kml")) {
                try {
                    final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    // Namespace awareness is required for the getElementsByTagNameNS lookups of
                    // gx: and KML 2.2 elements further down.
                    dbFactory.setNamespaceAware(true);
                    // Entity expansion and external entities are switched off so the parser does
                    // not inline or fetch outside content named in the file. If the parser rejects
                    // these features, the import goes on without them.
                    dbFactory.setExpandEntityReferences(false);
                    try {
                        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (final ParserConfigurationException e) {
                        // the parser doesn't support these features
                    }
                    final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    final Document doc = dBuilder.parse(localFile);
                    final Element rootElement = doc.getDocumentElement();
                    // With namespace awareness, getTagName returns the qualified name, so a
                    // prefixed root such as kml:kml fails this check.
                    if (!"kml".equals(rootElement.getTagName())) {
                        notifyFailure("Invalid kml file", notificationManager, notificationBuilder, trackId);
                        return;
                    }
                    // Every coordinate is projected on WGS84 into the project's own zone. latLon
                    // is reused for each coordinate as [latitude, longitude].
                    UtmProjection projection = new UtmProjection(Ellipsoid.WGS84);
                    UtmZone zone = new UtmZone(project.getZone());
                    double[] latLon = new double[2];
                    // getElementsByTagName searches all descendants, not only direct children, so
                    // exactly one Document anywhere under the root is required. The Folder check
                    // below applies the same rule.
                    NodeList documentsList = rootElement.getElementsByTagName("Document");
                    if (documentsList.getLength() != 1) {
                        notifyFailure("Invalid kml file, missing Document element", notificationManager, notificationBuilder, trackId);
                        return;
                    }
                    final Node documentNode = documentsList.item(0);
                    if (documentNode instanceof Element) {
                        final NodeList foldersList = ((Element) documentNode).getElementsByTagName("Folder");
                        if (foldersList.getLength() != 1) {
                            notifyFailure("Invalid kml file, missing Folder element", notificationManager, notificationBuilder, trackId);
                            return;
                        }

                        // The project's current layer count serves as the track value of every
                        // imported coordinate row, and it is later packed into the sync link.
                        final SQLiteDatabase database = project.getDatabase();
                        final int layerId = project.getLayerCount();
                        try {
                            // The transaction commits only if setTransactionSuccessful is reached.
                            // Any return or exception after this point still runs finally, and
                            // endTransaction then rolls back every insert and update from this
                            // file.
                            database.beginTransaction();
                            // One ContentValues is reused for every row, so each placemark branch
                            // must reset the keys that the other branch changed.
                            final ContentValues values = new ContentValues(6);
                            values.put("track", layerId);
                            final Node folderNode = foldersList.item(0);
                            if (folderNode instanceof Element) {
                                final NodeList placemarksList = ((Element)folderNode).getElementsByTagName("Placemark");
                                if (placemarksList.getLength() < 1) {
                                    notifyFailure("Invalid kml file, missing Placemark elements", notificationManager, notificationBuilder, trackId);
                                    return;
                                }
                                for (int i = 0; i < placemarksList.getLength(); i++) {
                                    final Node placemarkNode = placemarksList.item(i);
                                    if (!(placemarkNode instanceof Element)) {
                                        continue;
                                    }
                                    // A placemark with exactly one gx:MultiTrack is read as track
                                    // data. Other placemarks fall through to the Point check.
                                    final NodeList multitracksList = ((Element)placemarkNode).getElementsByTagNameNS("http://www.google.com/kml/ext/2.2", "MultiTrack");
                                    if (multitracksList.getLength() == 1) {
                                        // An earlier Point placemark may have cleared the values
                                        // and left a mark, so mark is dropped and track restored
                                        // before any coordinates are written.
                                        values.remove("mark");
                                        values.put("track", layerId);
                                        final Node multitrackNode = multitracksList.item(0);
                                        if (!(multitrackNode instanceof Element)) {
                                            continue;
                                        }
                                        final NodeList entriesList = ((Element)multitrackNode).getElementsByTagNameNS("http://www.google.com/kml/ext/2.2", "Track");
                                        for (int j = 0; j < entriesList.getLength(); j++) {
                                            final Node entryNode = entriesList.item(j);
                                            if (!(entryNode instanceof Element)) {
                                                continue;
                                            }
                                            // when is matched by plain tag name while coord uses
                                            // the gx namespace, and the k-th when pairs with the
                                            // k-th coord.
                                            final NodeList timesList = ((Element)entryNode).getElementsByTagName("when");
                                            final NodeList coordsList = ((Element)entryNode).getElementsByTagNameNS("http://www.google.com/kml/ext/2.2", "coord");
                                            // A track with unequal or zero counts posts the failed
                                            // text but is only skipped, and the import goes on.
                                            // The done notification posted at the end carries the
                                            // same tag and id and replaces it.
                                            if ((timesList.getLength() != coordsList.getLength()) || (timesList.getLength() < 1)) {
                                                notifyFailure("Invalid kml file, coords don't match times", notificationManager, notificationBuilder, trackId);
                                                continue;
                                            }
                                            final NodeList extendedDataList = ((Element)entryNode).getElementsByTagName("ExtendedData");
                                            NodeList alternatiiveTimesList = null;
                                            // Optional alternative timestamps come from the
                                            // gx:value elements of the first ExtendedData,
                                            // SchemaData and gx:SimpleArrayData chain. Each value
                                            // is later read as a plain long rather than parsed as
                                            // a date.
                                            if ((extendedDataList.getLength() > 0) && (extendedDataList.item(0) instanceof Element)) {
                                                final NodeList schemaDataList = ((Element) extendedDataList.item(0)).getElementsByTagName("SchemaData");
                                                if ((schemaDataList.getLength() > 0) && (schemaDataList.item(0) instanceof Element)) {
                                                    final NodeList simpleArrayDataList = ((Element) schemaDataList.item(0)).getElementsByTagNameNS("http://www.google.com/kml/ext/2.2", "SimpleArrayData");
                                                    if ((simpleArrayDataList.getLength() > 0) && (simpleArrayDataList.item(0) instanceof Element)) {
                                                        alternatiiveTimesList = ((Element)simpleArrayDataList.item(0)).getElementsByTagNameNS("http://www.google.com/kml/ext/2.2", "value");
                                                        // When their count differs from the when count, they
                                                        // are dropped and the when texts are used instead,
                                                        // so index k stays valid for whichever list is read.
                                                        if ((null != alternatiiveTimesList) && (alternatiiveTimesList.getLength() != timesList.getLength())) {
                                                            Log.w("ImportTrackService", "Extended data count doesn't match times data");
                                                            alternatiiveTimesList = null;
                                                        }
                                                    }
                                                }
                                            }
                                            for (int k = 0; k < coordsList.getLength(); k++) {
                                                // A coord holds longitude, latitude and altitude
                                                // separated by whitespace, and the limit of 3 leaves
                                                // any altitude in the unused third slot. For "34.78
                                                // 32.08 120", latitude becomes 32.08 and longitude
                                                // 34.78. Text with leading whitespace yields an
                                                // empty first token, which Float.parseFloat rejects
                                                // with NumberFormatException.
                                                final String coord[] = coordsList.item(k).getTextContent().split("\\s+", 3);
                                                try {
                                                    //longitude
                                                    latLon[1] = Float.parseFloat(coord[0]);
                                                    //latitude
                                                    latLon[0] = Float.parseFloat(coord[1]);

                                                    // Both values are parsed as float and widened to
                                                    // double, so they keep only float precision, roughly
                                                    // seven significant digits.
                                                    final UtmPoint point = projection.toUtmPoint(latLon[0], latLon[1], zone);
                                                    values.put("easting", point.east);//easting/x
                                                    values.put("northing", point.north);//northing/y
                                                    values.put("latitude", latLon[0]);//latitude
                                                    values.put("longitude", latLon[1]);//longitude
                                                    if (null != alternatiiveTimesList) {
                                                        values.put("timestamp", Long.parseLong(alternatiiveTimesList.item(k).getTextContent()));
                                                    } else {
                                                        // The when text must match
                                                        // ExportTrackServiceBase.ISO_UTC_FORMAT. The stored
                                                        // timestamp is epoch milliseconds from getTime.
                                                        values.put("timestamp", ExportTrackServiceBase.ISO_UTC_FORMAT.parse(timesList.item(k).getTextContent()).getTime());
                                                    }
                                                    // a point with this timestamp already exists: update it instead
                                                    if (-1L == database.insertWithOnConflict("_track_data", null, values, SQLiteDatabase.CONFLICT_IGNORE)) {
                                                        // The timestamp is saved and then removed so the
                                                        // update rewrites track, easting, northing, latitude
                                                        // and longitude of the existing row while leaving
                                                        // its key unchanged. The where clause matches on
                                                        // timestamp alone, not on track.
                                                        final long ts = values.getAsLong("timestamp");
                                                        values.remove("timestamp");
                                                        database.update("_track_data", values, "timestamp = ?",
                                                                new String[] { Long.toString(ts) });
                                                    }
                                                } catch (final NumberFormatException e) {
                                                    // A bad number or date stops the whole import.
                                                    // Because the return skips setTransactionSuccessful,
                                                    // the rows already written from this file are rolled
                                                    // back.
                                                    notifyFailure("Invalid kml file " + e.getMessage(), notificationManager, notificationBuilder, trackId);
                                                    return;
                                                } catch (final ParseException e) {
                                                    notifyFailure("Invalid kml file " + e.getMessage(), notificationManager, notificationBuilder, trackId);
                                                    return;
                                                }
                                            }
                                        }
                                        // Once a placemark has been read as a MultiTrack, its
                                        // Point, if it has one, is not read.
                                        continue;
                                    }
                                    // Points are looked up in the KML 2.2 namespace, and a
                                    // placemark must have exactly one.
                                    final NodeList pointsList = ((Element)placemarkNode).getElementsByTagNameNS("http://www.opengis.net/kml/2.2", "Point");
                                    if (pointsList.getLength() == 1) {
                                        // The mark code is the first value text under the only
                                        // Data element of the only ExtendedData. When that chain
                                        // is absent, the mark defaults to "1".
                                        String markCode = null;
                                        final NodeList extendedDataList = ((Element)placemarkNode).getElementsByTagName("ExtendedData");
                                        Node markDataNode;
                                        if ((extendedDataList.getLength() == 1) && ((markDataNode = extendedDataList.item(0)) instanceof Element)) {
                                            final NodeList markDataList = ((Element) markDataNode).getElementsByTagName("Data");
                                            if ((markDataList.getLength() == 1) && ((markDataNode = markDataList.item(0)) instanceof Element)) {
                                                markCode = ((Element)markDataNode).getElementsByTagName("value").item(0).getTextContent();
                                            }
                                        }
                                        final NodeList nameList = ((Element)placemarkNode).getElementsByTagName("name");
                                        if (nameList.getLength() == 1) {
                                            final Node nameNode = nameList.item(0);
                                            if (nameNode instanceof Element) {
                                                // Clearing drops track and the coordinate columns,
                                                // so a Point only inserts or updates mark and
                                                // timestamp. The name text must be the same
                                                // epoch-millisecond timestamp as the point it marks.
                                                values.clear();
                                                try {
                                                    values.put("mark", markCode != null ? markCode : "1");
                                                    values.put("timestamp", Long.parseLong(nameNode.getTextContent()));
                                                    // a point with this timestamp already exists: mark it instead
                                                    if (-1L == database.insertWithOnConflict("_track_data", null, values, SQLiteDatabase.CONFLICT_IGNORE)) {
                                                        // When a row with that timestamp already exists,
                                                        // only its mark column changes. The where argument
                                                        // reuses the raw name text, which parsed as a long
                                                        // above.
                                                        values.remove("timestamp");
                                                        database.update("_track_data", values, "timestamp = ?", new String[] { nameNode.getTextContent() });
                                                    }
                                                } catch (final NumberFormatException e) {
                                                    // A non-numeric name skips only this placemark, and
                                                    // the import goes on.
                                                    Log.w("ImportTrackService", "Name element doesn't contain timestamp " + nameNode.getTextContent());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            final ContentValues syncValues = new ContentValues(1);
                            // The sync row whose remote_id equals the downloaded track's id is
                            // linked to the new local data through one local_id value that packs
                            // the project id and layer id together.
                            syncValues.put("local_id", BitPacking.pack(projectId, layerId));
                            getContentResolver().update(AuthUris.SYNC_URI, syncValues, "remote_id = ?", new String[] { Integer.toString(trackId) });
                            // Committing after the sync update means that an exception thrown by
                            // that update also leaves the track rows uncommitted.
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                    // This step is also reached when the Document node is not an Element, in which
                    // case nothing was written but done is still shown.
                    PointerApp.applyText(notificationBuilder, getString(R.string.done));
                    notificationManager.notify("ImportTrackService", trackId, notificationBuilder.build());
                } catch (final ParserConfigurationException e) {
                    // These checked exceptions come from building the parser or parsing the file,
                    // which happens before any database work, so no transaction is open when they
                    // are caught.
                    notifyFailure("Invalid kml file " + e.getMessage(), notificationManager, notificationBuilder, trackId);
                } catch (final SAXException e) {
                    notifyFailure("Invalid kml file " + e.getMessage(), notificationManager, notificationBuilder, trackId);
                } catch (final IOException e) {
                    notifyFailure("Invalid kml file " + e.getMessage(), notificationManager, notificationBuilder, trackId);
                }
            }
        }
    }
}
