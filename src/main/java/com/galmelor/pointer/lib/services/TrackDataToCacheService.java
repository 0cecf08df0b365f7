/*
 * Rebuilds a track's on-disk drawing caches from its database rows in one background pass. GPS
 * rows become line segments in a _track cache. Marked rows become either a closed area outline
 * (_area) or a point set (_marks), depending on whether the project store reports the track as
 * downloaded. All coordinates are stored relative to a project origin, taken from the project's
 * extents or derived from the first row. The project is locked while the files are written;
 * afterwards listeners are notified and the map may be asked to zoom to the track's first or last
 * point.
 */
package com.galmelor.pointer.lib.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.project.ProjectDatabaseHelper;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.ProjectStore;
import app.bits.BitPacking;
import app.schema.TableSchema;
import cache.CacheEntryWriter;
import cache.DrawingCache;
import delete.DeleteDir;
import geo.drawing.CoordinateSystem;
import drawing.feature.LinearFeature;
import geom.quad.Polyline;
import geom.quad.Quad;
import geometry.BoundingBox;
import geometry.Point;
import spatial.index.SpatialItem;
import spatial.index.TreeType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * IntentService that writes the drawing cache files for a track and for
 * its marks or area.
 */
public class TrackDataToCacheService extends IntentService {

    /**
     * Chooses which end of the track, if any, the map zooms to once the cache is built; value is
     * the integer carried in the zoom-mode extra.
     */
    public enum ZoomMode {
        LEAVE_UNCHANGED(0),
        ZOOM_TO_FIRST(1),
        ZOOM_TO_LAST(2);

        public final int value;

        ZoomMode(int value) {
            this.value = value;
        }

        /**
         * Any value other than 1 or 2, including the default 0 used when the extra is absent, maps
         * to LEAVE_UNCHANGED.
         */
        public static ZoomMode fromValue(int value) {
            switch (value) {
                case 1:
                    return ZOOM_TO_FIRST;
                case 2:
                    return ZOOM_TO_LAST;
            }
            return LEAVE_UNCHANGED;
        }
    }

    /**
     * Writes one line segment as a fixed 60-byte record at the channel's current position: a
     * bounding box, two int fields, up to four x,y float pairs in bytes 24 to 55, and a closing
     * zero int in bytes 56 to 59.
     */
    private class TrackMarkWriter implements CacheEntryWriter {
        private final Quad mark;

        private TrackMarkWriter(Quad mark) {
            this.mark = mark;
        }

        @Override
        public void write(FileChannel fileChannel, double originX,
                          double originY, CoordinateSystem coordinateSystem) throws IOException {
            ByteBuffer buffer;
            // Mapping a region does not move the channel position, so the record's end is computed
            // here and set explicitly at the end, which lets the next entry follow directly.
            long offset = fileChannel.position() + 60L;
            buffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, fileChannel.position(),
                    60L);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(0);

            mark.toBoundingBox().write(((ByteBuffer) buffer.position(0)));

            buffer.putInt(4);
            buffer.putInt(1);

            // A separate view over bytes 24 to 55 holds exactly eight floats, so the four vertices
            // can be written by index without disturbing the main buffer's position.
            final ByteBuffer bb = (ByteBuffer) buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)
                    .limit(56).position(24);
            final FloatBuffer dbb = bb.asFloatBuffer();

            // Vertices go in as stored in the quad, with no origin subtracted in this method; they
            // were already made relative to the origin when the rows were read.
            fillBuffer(mark, dbb);

            ((ByteBuffer) buffer.position(56)).putInt(0);
            fileChannel.position(offset);
        }
    }

    /**
     * Shared scratch buffer for every PointWriter; writers lock on it, so concurrent writers
     * cannot interleave their two floats.
     */
    static final ByteBuffer coordinateBuffer = ByteBuffer.allocateDirect(8).order(ByteOrder.LITTLE_ENDIAN);


    /**
     * Writes one mark as two little-endian floats, easting then northing, each minus the origin it
     * is given; one instance is reused, with setPosition called before each entry.
     */
    private class PointWriter implements CacheEntryWriter {

        private double northing;
        private double easting;

        @Override
        public void write(FileChannel fileChannel, double originX, double originY, CoordinateSystem coordinateSystem) throws IOException {
            synchronized (coordinateBuffer) {
                // The absolute putFloat calls leave the position alone, and the previous write
                // left it at 8, so it is reset to 0 to send all 8 bytes. For example, easting
                // 512345.5 with originX 500000 is stored as 12345.5f.
                coordinateBuffer.position(0);
                coordinateBuffer.putFloat(0, (float) (easting - originX))
                        .putFloat(4, (float) (northing - originY));
                fileChannel.write(coordinateBuffer);
            }
        }

        void setPosition(double northing, double easting) {
            this.northing = northing;
            this.easting = easting;
        }
    }

    // writes the quad's vertices as consecutive x,y pairs
    private static void fillBuffer(Quad polys, FloatBuffer buffer) {
        // Uses absolute indices, so a null vertex is skipped and later ones shift down: with
        // vertex 2 null, vertex 3 lands in slots 2 and 3. Slots past the last written vertex are
        // left as they were.
        int i = 0;
        Point vTmp= polys.getVertex1();
        if(null != vTmp) {
            buffer.put(i++, vTmp.getX());
            buffer.put(i++, vTmp.getY());
        }
        if(null !=(vTmp = polys.getVertex2())) {
            buffer.put(i++, vTmp.getX());
            buffer.put(i++, vTmp.getY());
        }
        if(null !=(vTmp = polys.getVertex3())) {
            buffer.put(i++, vTmp.getX());
            buffer.put(i++, vTmp.getY());
        }
        if(null !=(vTmp = polys.getVertex4())) {
            buffer.put(i++, vTmp.getX());
            buffer.put(i++, vTmp.getY());
        }
    }

    private static final String TAG = "TrackDataToCacheService";

    /**
     * A constructor is required, and must call the super <code>IntentService(String)</code>
     * constructor with a name for the worker thread.
     */
    public TrackDataToCacheService() {
        super("TrackDataToCacheService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // A null intent, a missing track or project id, or an unknown project each ends the
        // request with nothing written.
        if (null == workIntent) return;

        int trackId = workIntent.getIntExtra("com.galmelor.pointer.track_id", -1);
        if (-1 == trackId) return;

        Log.d(TAG, "track: " + trackId);

        int projectId = workIntent.getIntExtra("com.galmelor.pointer.project_id", -1);
        if (-1 == projectId) return;
        final ProjectStore projectStore = ProjectFactoryHolder.getFactory().createProjectStore(this);
        final ProjectBase project = projectStore.getProject(projectId);
        if (null == project) return;
        // The flag is looked up by the project and track ids packed into one key, and it decides
        // whether marks become an area outline or points.
        boolean isDownloaded = projectStore.isDownloaded(BitPacking.pack(projectId, trackId));

        project.releaseTrackTable();

        // This cursor stays open for the whole method: it is read for segments and again for the
        // zoom target, and it is closed in the outer finally.
        Cursor cursor = project.queryTracks(trackId);

        try {
            File dirTrack;
            String pathCacheFile = project.getPath();

            // Old cache files are cleared in place. A failed delete only logs a warning and
            // writing continues, but a directory that cannot be created ends the run; the finally
            // still closes the cursor.
            dirTrack = new File(pathCacheFile, "_track");
            if (dirTrack.exists()) {
                if (!DeleteDir.deleteContents(dirTrack)) {
                    Log.w(TAG, "Could not delete old track cache.");
                }
            } else if(!dirTrack.mkdirs()){
                Log.e(TAG, "Could not create track data cache directory");
                return;
            }

            double[] extents = project.getValues();

            // The project stays locked while the cache files are rewritten; the inner finally sets
            // it back to PRESENT even if writing throws.
            project.setState(TableSchema.LockState.LOCKED);

            try {
                final String cacheFileName = new File (dirTrack, "_track").getAbsolutePath();

                final String areaTrackFileName = isDownloaded
                        ? new File (dirTrack, "_area").getAbsolutePath()
                        : new File (dirTrack, "_marks").getAbsolutePath();

                final ArrayList<Quad> traced = new ArrayList<Quad>();

                // Without stored extents, the origin is the first row's coordinates rounded down
                // to a multiple of 100000 and saved to the project. The int division runs before
                // Math.floor: easting 512345 gives 512345 / 100000 = 5, so 500000.0. extents[0] is
                // the easting origin and extents[1] the northing origin.
                if (null == extents) {
                    // we don't have an origin offset for the cache - we are
                    // going to make one up:
                    // the northing
                    cursor.moveToFirst();
                    int node = cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX);

                    // the easting
                    extents = new double[]{
                            Math.floor(cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_X_INDEX) / 100000) * 100000.0,
                            Math.floor(node / 100000) * 100000.0};
                    project.setExtent(extents);
                    // Rewinds before the first row so that the segment loop starts from the top.
                    cursor.moveToPosition(-1);
                }
                // Rows with a null easting or northing split the track into separate polylines,
                // and each non-empty polyline adds its quads to one flat list.
                while (advanceToValidRow(cursor)) {
                    Polyline currentLine = readTrackSegment(cursor, extents[0], extents[1]);
                    if (null != currentLine) {
                        traced.addAll(currentLine.getQuads());
                    }
                }

                // One status intent is reused for every progress broadcast; it carries the total
                // quad count as max, and only its progress extra changes.
                final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

                // notify progress listeners that we are starting
                Intent statusIntent = new Intent("ACTION_PROGRESS")
                    .putExtra("com.galmelor.pointer.project_id", projectId)
                    .putExtra("com.galmelor.pointer.max", traced.size())
                    .putExtra("com.galmelor.pointer.progress", 0)
                    .putExtra("com.galmelor.pointer.status_message", getString(R.string.generating_track_view));


                // With no quads, no track cache file is created, but the mark or area cache below
                // is still attempted.
                if (traced.size() > 0) {

                    DrawingCache cache = new DrawingCache(cacheFileName, LinearFeature.FeatureType.LINEAR,
                            traced.size(), TreeType.RTREE);

                    try {

                        int lastProgress = 0;
                        int polyIndex = 0;

                        final ArrayList<SpatialItem> spatialItems = new ArrayList<SpatialItem>(traced.size());
                        BoundingBox bbox = null;

                        for (Quad polys : traced) {

                            // Entry ids start at 1 because of the pre-increment, and the same id
                            // is stored in the quad's spatial item.
                            cache.writeCacheData(++polyIndex, new TrackMarkWriter(polys),
                                    extents[0], extents[1], project.getLayerSet());

                            BoundingBox itemBbox = polys.toBoundingBox();
                            // Copies are used so that merging into the running union never alters
                            // a quad's own box.
                            final BoundingBox bb = new BoundingBox(itemBbox);

                            if (null == bbox) {
                                bbox = new BoundingBox(bb);
                            } else {
                                bbox.merge(bb);
                            }

                            spatialItems.add(new TrackLayerEntry(
                                    this, bb, polyIndex));

                            // Progress is sent once per hundred quads: with 250 quads, broadcasts
                            // go out at 100 and 200, with those counts as progress.
                            int progress = polyIndex / 100;

                            if (progress != lastProgress) {
                                lastProgress = progress;

                                // Broadcasts the Intent to receivers in this app.
                                statusIntent.putExtra("com.galmelor.pointer.progress", polyIndex);
                                localBroadcastManager.sendBroadcast(statusIntent);
                            }
                        }

                        // Index and data are flushed before the spatial tree is built, and the
                        // tree is built only if at least one box was seen.
                        cache.flushIndex();
                        cache.flushData();

                        if (null != bbox) {
                            cache.createSpatialTree(bbox, spatialItems);
                        }
                    } finally {
                        cache.close();
                    }
                }

                Cursor cursorAreaOrMarks;

                if (isDownloaded) {
                    // Marks are joined in timestamp order into one closed outline, each vertex
                    // relative to the same origin as the track.
                    Polyline.Builder builderArea = new Polyline.Builder(1.5f);
                    builderArea.withClosed(true);
                    builderArea.withSimple(true);
                    final Polyline area = builderArea.build();

                    final String[] areaArgs = new String[1];

                    areaArgs[0] = Integer.toString(trackId);

                    // Reads only this track's rows that have a mark and both coordinates.
                    cursorAreaOrMarks = project.getWritableDatabase2().query("_track_data",
                            ProjectDatabaseHelper.TRACK_DATA_COLUMNS,
                            "track = ? AND NOT mark IS NULL AND NOT easting IS NULL AND NOT northing IS NULL",
                            areaArgs, null, null, "timestamp");

                    try {
                        while (cursorAreaOrMarks.moveToNext()) {
                            // northing
                            float y = (float) (cursorAreaOrMarks.getInt(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX) - extents[1]);
                            // easting
                            float x = (float) (cursorAreaOrMarks.getInt(ProjectDatabaseHelper.TRACK_DATA_X_INDEX) - extents[0]);

                            Point fixed = new TrackFixedPoint(this, x, y);

                            Log.v(TAG, "mark: " + cursorAreaOrMarks.getString(ProjectDatabaseHelper.TRACK_DATA_FLAG_INDEX)
                                    + " " + fixed.getX() + "," + fixed.getY());

                            area.addVertex(fixed);
                        }
                    } finally {
                        cursorAreaOrMarks.close();
                    }

                    // Fewer than three vertices cannot outline an area, so no area cache is
                    // written in that case.
                    if (area.vertexCount() > 2) {
                        final List<Quad> areaSegments = area.getQuads();

                        final String pointTrackFileName = areaTrackFileName;

                        DrawingCache cache = new DrawingCache(pointTrackFileName,
                                LinearFeature.FeatureType.LINEAR,
                                areaSegments.size(),
                                TreeType.RTREE);

                        try {

                            int polyIndex = 0;

                            final ArrayList<SpatialItem> spatialItems = new ArrayList<SpatialItem>(traced.size());
                            BoundingBox bbox = null;

                            for (Quad polys : areaSegments) {

                                cache.writeCacheData(++polyIndex, new TrackMarkWriter(polys), extents[0], extents[1], project.getLayerSet());

                                BoundingBox itemBbox = polys.toBoundingBox();
                                final BoundingBox bb = new BoundingBox(itemBbox);

                                if (null == bbox) {
                                    bbox = new BoundingBox(bb);
                                } else {
                                    bbox.merge(bb);
                                }

                                spatialItems.add(new TrackLayerEntryAlt(this, bb, polyIndex));
                            }

                            cache.flushIndex();
                            cache.flushData();

                            if (null != bbox) {
                                cache.createSpatialTree(bbox, spatialItems);
                            }
                        } finally {
                            cache.close();
                        }
                    }

                } else {
                    cursorAreaOrMarks = project.getWritableDatabase2().query("_track_data",
                            ProjectDatabaseHelper.TRACK_DATA_COLUMNS,
                            "track = ? AND NOT mark IS NULL AND NOT easting IS NULL AND NOT northing IS NULL",
                            new String[]{Integer.toString(trackId)},
                            null, null, "timestamp");

                    try {
                        // With no marks, no _marks file is created; the finally still closes the
                        // cursor.
                        if (cursorAreaOrMarks.getCount() > 0) {
                            final PointWriter pointWriter = new PointWriter();

                            final String pointTrackFileName = areaTrackFileName;

                            DrawingCache cache = new DrawingCache(pointTrackFileName,
                                    LinearFeature.FeatureType.POINT,
                                    cursorAreaOrMarks.getCount(),
                                    TreeType.RTREE);

                            try {
                                int polyIndex = 0;

                                double easting, northing;

                                final ArrayList<SpatialItem> spatialItems = new ArrayList<SpatialItem>(cursorAreaOrMarks.getCount());
                                BoundingBox bbox = null;

                                while (cursorAreaOrMarks.moveToNext()) {
                                    // Coordinates are read as doubles here. Each point's box is
                                    // the single relative point; for example, easting 512345.5
                                    // with origin 500000 gives x 12345.5.
                                    northing = cursorAreaOrMarks.getDouble(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX);
                                    easting = cursorAreaOrMarks.getDouble(ProjectDatabaseHelper.TRACK_DATA_X_INDEX);

                                    float x = (float) (easting - extents[0]);
                                    float y = (float) (northing - extents[1]);
                                    BoundingBox pointBbox = new BoundingBox(x, y);

                                    if (null == bbox) {
                                        bbox = pointBbox;
                                    } else {
                                        bbox.merge(pointBbox);
                                    }

                                    // The shared writer holds absolute values, and
                                    // PointWriter.write subtracts the origin arguments it
                                    // receives.
                                    pointWriter.setPosition(northing, easting);

                                    // The id is incremented here, before writeCacheData, so the
                                    // entry and its spatial item share the same id, starting at 1.
                                    spatialItems.add(new TrackLayerEntryCopy(this, pointBbox, ++polyIndex));

                                    cache.writeCacheData(polyIndex, pointWriter, extents[0], extents[1], project.getLayerSet());

                                }

                                cache.flushData();
                                cache.flushIndex();

                                if (null != bbox) {
                                    cache.createSpatialTree(bbox, spatialItems);
                                }
                            } finally {
                                cache.close();
                            }
                        }

                    } finally {
                        cursorAreaOrMarks.close();
                    }
                }
            } finally {
                project.setState(TableSchema.LockState.PRESENT);
            }

            // Listeners are told only after the lock is released, and only if no exception escaped
            // the writes.
            project.notifyTrackChanged(trackId);

            final boolean isShow = workIntent.getBooleanExtra("com.galmelor.pointer.show", false);

            final ZoomMode mode = ZoomMode.fromValue(workIntent.getIntExtra("com.galmelor.pointer.zoom_mode", 0));

            // Scans forward for the first row with a northing; if no row has one, the cursor ends
            // after the last row and no zoom is sent.
            if (ZoomMode.ZOOM_TO_FIRST.equals(mode)) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX)) {
                        break;
                    }
                }
            } else if (ZoomMode.ZOOM_TO_LAST.equals(mode)) {
                // Starting one past the end makes the first moveToPrevious land on the last row;
                // if no row has a northing, the cursor ends before the first row.
                cursor.moveToPosition(cursor.getCount());
                while (cursor.moveToPrevious()) {
                    if (!cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX)) {
                        break;
                    }
                }
            }

            if (isShow) {
                project.setAllVisible(true);
            }

            if (!ZoomMode.LEAVE_UNCHANGED.equals(mode)) {
                // A zoom needs the show flag and a cursor left on a row with a northing. The
                // position is relative to the cache origin, and the synchronous send means
                // receivers have run before this method goes on.
                if (isShow && !cursor.isBeforeFirst() && !cursor.isAfterLast()
                        && !cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX)) {
                    final float position[] = new float[2];
                    position[0] = (float) (cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_X_INDEX) - extents[0]);
                    position[1] = (float) (cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX) - extents[1]);

                    LocalBroadcastManager.getInstance(this)
                            .sendBroadcastSync(
                                    new Intent("ZOOM_TO_POINT")
                                            .putExtra("com.galmelor.pointer.project_id", projectId)
                                            .putExtra("com.galmelor.pointer.position", position)
                            );

                }
            }
        } catch (Exception e) {
            // Any failure is only printed; the inner finally has already reset the lock state if
            // it was set, and the cursor is closed below.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Moves to the next row with both easting and northing and reports whether one was found. When
     * rows run out the cursor is left after the last row and false is returned, including for an
     * empty cursor.
     */
    boolean advanceToValidRow(Cursor cursor) {
        while (cursor.moveToNext()) {
            if (cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_X_INDEX)
                || cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX))
                continue;

            break;
        }
        return !cursor.isAfterLast();
    }

    /**
     * Gathers consecutive rows with both coordinates, starting at the current row, into one open
     * polyline relative to the given origin. It stops on a row missing either coordinate, leaving
     * the cursor there for advanceToValidRow to skip, or after the last row. It returns null if
     * the current row itself lacks a coordinate.
     */
    private Polyline readTrackSegment(Cursor cursor, double fromEasting, double fromNorthing) {
        Polyline segment;

        Polyline.Builder currentLineBuilder = new Polyline.Builder(1.5f);
        currentLineBuilder.withSimple(true);
        segment = currentLineBuilder.build();

        while (!cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_X_INDEX) && !cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX)) {
            // add the northing and easting as a point to the polyline
            segment.addVertex(new TrackFixedPointAlt(this,
                    (float) (cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_X_INDEX) - fromEasting),
                    (float) (cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX) - fromNorthing)));

            cursor.moveToNext();
            if (cursor.isAfterLast()) {
                break;
            }
        }
        return segment.vertexCount() > 0 ? segment : null;
    }
}
