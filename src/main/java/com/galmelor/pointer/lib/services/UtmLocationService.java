/*
 * Runs a foreground service that receives GPS and network fixes, projects them to integer UTM
 * points and, while a track or area is being recorded, queues them and writes them in batches to
 * the current project layer. Commands arrive either as intent actions from the notification
 * buttons through onStartCommand or as direct calls from a component bound via LocalBinder. A
 * dedicated LocationThread owns the provider listeners and a Handler on its own Looper, which
 * completion and save work is posted to. The recording state (trackPoints, pendingPoint,
 * latestPoint, layerId, areaMode, project) is shared between listener callbacks and callers and is
 * guarded by lock. A track is finished by stopTrack, which snapshots that state for the thread
 * before clearing it.
 */
package com.galmelor.pointer.lib.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectDatabaseHelper;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.projections.utm.UtmPointInt;
import com.galmelor.pointer.lib.projections.utm.UtmProjection;
import com.galmelor.pointer.lib.projections.utm.UtmZone;
import geodesy.Ellipsoid;
import geometry.LineSegment;
import geometry.Point;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Bounds are optional and are checked only when restrictToBounds is set; fixes outside every box
 * are dropped before they reach the track.
 */
@SuppressWarnings({"JavaDoc", "CheckResult", "ResultOfMethodCallIgnored"})
public class UtmLocationService extends Service {

    // Each box is laid out as {minNorth, minEast, maxNorth, maxEast}, matching the index order
    // used in isWithinBounds.
    private static final int BOUNDS_1[] = {4655000, 727000, 4668000, 744000};
    private static final int BOUNDS_2[] = {4772000, 665000, 4790000, 685000};

    private static final String TAG = "UtmLocationService";

    // Used both as the initial deque capacity and as the queue size that triggers a flush to the
    // project in handleLocation.
    private static final int ENTRIES_LIMIT = 16;

    // Every notification update reuses this id, so each notify call replaces the single foreground
    // notification.
    private static final int NOTIFICATION_ID = 10001;

    // Handed out in onBind so in-process clients can call the service's public methods directly.
    private final LocalBinder binder = new LocalBinder();

    // A non-null deque is the recording flag: isRecordingTrack, startTrack and stopTrack all test
    // it rather than a separate boolean.
    ArrayDeque<TrackData> trackPoints = null;
    // Holds the most recent accepted fix while nothing is being recorded, so that a track started
    // afterwards begins with it; it is set to null once the fix has gone into a deque.
    TrackData pendingPoint = null;
    // Unlike pendingPoint, this keeps the last accepted fix whether or not a track is recording;
    // disable clears it.
    TrackData latestPoint = null;

    private final UtmProjection projection = new UtmProjection(Ellipsoid.WGS84);

    // Stays -1 until a track starts, after which it holds the project's layer count at that
    // moment, which is the index the new layer is written under.
    int layerId = -1;

    private UtmZone zone = null;

    ProjectBase project = null;
    LocationCallback callback = null;

    private LocationManager locationManager = null;

    // Guards the track state that is read and written both by location callbacks and by client
    // calls through the binder.
    final Object lock = new Object();

    // When set, ENABLE from the notification only shows a toast, and startLocationUpdates uses
    // fixed update settings instead of the app's.
    private boolean limited = false;
    private boolean restrictToBounds = false;

    boolean gpsActive = false;
    boolean networkActive = false;
    private boolean enabled = false;
    boolean areaMode = false;
    private boolean hasFlushed = false;
    // Counts recent mock fixes; each mock fix adds one and each real fix removes one, and fixes
    // are ignored while it is above zero.
    private int mockCount = 0;

    final LocationThread locationThread;

    // The thread is started here, but its Handler only exists once run has prepared the looper, so
    // start and stop of updates do nothing until then.
    public UtmLocationService() {
        super();
        locationThread = new LocationThread();
        locationThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The ENABLE button is added only when a project is already set; otherwise the
        // notification has no actions.
        final NotificationCompat.Builder notification = buildNotification();
        if (project != null) {
            notification.addAction(
                    R.drawable.ic_stat_enable_gps,
                    getString(R.string.title_enable_gps),
                    PendingIntent.getService(this, 0, new Intent(this, UtmLocationService.class).setAction("ENABLE"), PendingIntent.FLAG_UPDATE_CURRENT)
            );
        }
        // Promotes the service to the foreground at once with the shared notification id.
        startForeground(NOTIFICATION_ID, notification.build());
    }

    @Override
    public void onDestroy() {
        // Location updates and the thread's looper end with the service.
        if (enabled) {
            // Listeners are removed only when the service was enabled, since disable already
            // removes them itself.
            locationThread.stopLocationUpdates();
        }
        if (locationThread.handler != null) {
            // Quitting the looper ends Looper.loop in LocationThread.run, so the thread finishes.
            locationThread.handler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; there is no action to run, so the service just
        // stays started.
        if (intent == null) {
            return Service.START_STICKY;
        }
        final String action = intent.getAction();

        // Any intent that carries a project id replaces the current project before the action is
        // handled, even when the action itself does not use it.
        final int id = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
        if (-1 != id) {
            project = ProjectFactoryHolder.getFactory().createProjectStore(this).getProject(id);
        }

        if ("START".equalsIgnoreCase(action)) {
            if (project != null) {
                startTrack(project);
            }
            if (callback != null) {
                callback.onAction(action);
            }
        } else if ("STOP".equalsIgnoreCase(action)) {
            stopTrack(false);
            if (callback != null) {
                callback.onAction(action);
            }
        } else if ("DISABLE".equalsIgnoreCase(action)) {
            // DISABLE is ignored while a track is recording, so the providers keep delivering
            // fixes to it.
            if (!isRecordingTrack()) {
                disable();
                if (callback != null) {
                    callback.onAction(action);
                }
            }
        } else if ("ENABLE".equalsIgnoreCase(action)) {
            if (limited) {
                Toast.makeText(this, R.string.available_only_in_full_version, Toast.LENGTH_LONG).show();
            } else {
                // Re-enables with the zone and callback kept from the last enable call.
                enable(zone, callback);
                if (callback != null) {
                    callback.onAction(action);
                }
            }
        } else if ("SAVE".equalsIgnoreCase(action)) {
            if (isRecordingTrack() && project != null) {
                // SAVE posts its work to the location thread instead of running it on the calling
                // thread.
                locationThread.handler.post(new LocationRequestRunnable(UtmLocationService.this));
            }
        } else if ("MARK".equalsIgnoreCase(action)) {
            if (isRecordingTrack() && project != null) {
                // The notification always marks with label "1", the same label area mode treats as
                // a vertex.
                markWaypoint("1");
            }
        } else if ("AREA".equalsIgnoreCase(action)) {
            if (project != null) {
                startAreaTrack(project);
            }
            if (callback != null) {
                callback.onAction(action);
            }
        }

        // If we get killed, after returning from here, restart
        return Service.START_STICKY;
    }

    // The base notification comes from the application for the current project; callers add their
    // own action buttons on top.
    private NotificationCompat.Builder buildNotification() {
        final PointerApp app = (PointerApp) getApplication();
        return app.createForegroundNotification(project);
    }

    // Returns the live deque, not a copy, so callers see later additions and get null once
    // recording stops.
    public ArrayDeque<TrackData> getTrackPoints() {
        synchronized (lock) {
            return trackPoints;
        }
    }

    public int getLayerId() {
        synchronized (lock) {
            return layerId;
        }
    }

    public TrackData getLatestPoint() {
        synchronized (lock) {
            return latestPoint;
        }
    }

    public ProjectBase getProject() {
        synchronized (lock) {
            return project;
        }
    }

    public boolean isEnabled() {
        synchronized (lock) {
            return enabled;
        }
    }

    // Reads a flag owned by the location thread; nothing in this class sets it, so it changes only
    // through code elsewhere.
    public boolean hasFix() {
        synchronized (lock) {
            return locationThread.hasFix;
        }
    }

    public boolean isRecordingTrack() {
        synchronized (lock) {
            return trackPoints != null;
        }
    }

    public boolean isAreaMode() {
        synchronized (lock) {
            return areaMode;
        }
    }

    // Ignores a second start while recording. Otherwise it swaps the notification to tracking
    // actions, creates the deque and takes the project's current layer count as the new layer id.
    public void startTrack(ProjectBase project) {
        synchronized (lock) {
            if (trackPoints != null) {
                Log.w(TAG, "already recording track");
                return;
            }
            final NotificationCompat.Builder notification = buildNotification();
            addTrackingActions(notification);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification.build());

            this.project = project;
            trackPoints = new ArrayDeque<>(ENTRIES_LIMIT);
            layerId = this.project.getLayerCount();

            // Seeds the new track with the last fix received while idle, so the first point does
            // not have to wait for the next fix.
            if (pendingPoint != null) {
                trackPoints.add(pendingPoint);
            }
        }
    }

    // Same as startTrack but in area mode; areaMode is set before the notification is built so
    // addTrackingActions leaves out the MARK button.
    public void startAreaTrack(ProjectBase project) {
        synchronized (lock) {
            if (trackPoints != null) {
                Log.w(TAG, "already recording track");
                return;
            }
            areaMode = true;
            final NotificationCompat.Builder notification = buildNotification();
            addTrackingActions(notification);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification.build());

            this.project = project;
            trackPoints = new ArrayDeque<>(ENTRIES_LIMIT);
            if (pendingPoint != null) {
                trackPoints.add(pendingPoint);
            }
            layerId = this.project.getLayerCount();
        }
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    // All notification intents use request code 0 with FLAG_UPDATE_CURRENT; they stay distinct
    // PendingIntents because their actions differ.
    private void addIdleActions(final NotificationCompat.Builder notification) {
        notification.addAction(
                R.drawable.ic_stat_disable_gps, getString(R.string.title_disable_gps),
                PendingIntent.getService(this, 0, new Intent(this, UtmLocationService.class).setAction("DISABLE"), PendingIntent.FLAG_UPDATE_CURRENT)
        ).addAction(
                R.drawable.ic_stat_record, getString(R.string.title_record_track),
                PendingIntent.getService(this, 0, new Intent(this, UtmLocationService.class).setAction("START"), PendingIntent.FLAG_UPDATE_CURRENT)
        ).addAction(
                R.drawable.ic_stat_record_area, getString(R.string.title_record_area),
                PendingIntent.getService(this, 0, new Intent(this, UtmLocationService.class).setAction("AREA"), PendingIntent.FLAG_UPDATE_CURRENT)

        );
    }

    // When silent is true the notification keeps its current buttons. The order matters:
    // postCompletion snapshots project, layer, deque and areaMode before they are cleared here, so
    // the thread finishes the right track.
    public void stopTrack(boolean silent) {
        synchronized (lock) {
            if (trackPoints == null) {
                Log.w(TAG, "stop track recording without track being recorded");
                return;
            }
            if (!silent) {
                final NotificationCompat.Builder notification = buildNotification();
                addIdleActions(notification);
                NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification.build());
            }
            locationThread.postCompletion();
            areaMode = false;
            trackPoints = null;
            // Clearing hasFlushed makes the first fix of the next track flush straight away.
            hasFlushed = false;
        }
    }

    private void addTrackingActions(final NotificationCompat.Builder notification) {
        notification.addAction(
                R.drawable.ic_stat_save_track, getString(R.string.title_save_track),
                PendingIntent.getService(this, 0, new Intent(this, UtmLocationService.class).setAction("SAVE"), PendingIntent.FLAG_UPDATE_CURRENT)
        ).addAction(
                R.drawable.ic_stat_stop, getString(R.string.title_stop_recording_track),
                PendingIntent.getService(this, 0, new Intent(this, UtmLocationService.class).setAction("STOP"), PendingIntent.FLAG_UPDATE_CURRENT)
        );
        // Waypoints are marked only on plain tracks; area mode gets no MARK button.
        if (!isAreaMode()) {
            notification.addAction(
                    R.drawable.ic_stat_mark_waypoint, getString(R.string.title_notification_mark_waypoint),
                    PendingIntent.getService(this, 0, new Intent(this, UtmLocationService.class).setAction("MARK"), PendingIntent.FLAG_UPDATE_CURRENT)
            );
        }
    }

    // Returns true when a label was applied to the newest queued point or the layer was renamed,
    // and false otherwise. In area mode a vertex is accepted only when the edge from the closing
    // point to the last queued vertex does not cross earlier edges; a null label falls back to
    // "1".
    public boolean markWaypoint(String label) {
        synchronized (lock) {
            if (trackPoints == null || project == null) {
                Log.w(TAG, "can't mark waypoint now");
                return false;
            }
            if (isAreaMode()) {
                final int size = trackPoints.size();
                TrackData data = (size > 0) ? trackPoints.getLast() : null;
                // Refuses to mark the same newest point twice as a vertex.
                if ((data != null) && "1".equals(data.getLabel())) {
                    return false;
                }

                // Coordinates are turned into offsets by subtracting extent[0] from x and
                // extent[1] from y, so stored and live points share one origin.
                final double[] extent = project.getValues();
                final ArrayList<Point> points = new ArrayList<>();
                for (TrackData item: trackPoints) {
                    if ("1".equals(item.getLabel())) {
                        points.add(new TrackOffsetPoint(this, item, extent));
                    }
                }

                Point closing = null;
                // The closing point is the newest queued fix or, when the queue is empty, the
                // first row returned by queryStyles; with neither there is nothing to test and
                // marking fails.
                if (data != null) {
                    closing = new TrackOffsetPointAlt(this, data, extent);
                } else {

                    Cursor cursor = project.queryStyles(layerId);
                    try {
                        if (cursor.moveToFirst()) {
                            closing = new UtmFixedPoint(this, (float) (cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_X_INDEX) - extent[0]), (float) (cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX) - extent[1]));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                if (closing == null) {
                    return false;
                }

                Cursor cursor = project.queryTableData(layerId);
                try {
                    int index = 0;
                    while (cursor.moveToNext()) {
                        Log.d(TAG, cursor.getString(3));
                        // Inserting at a rising index keeps stored rows in cursor order and places
                        // them before the live labelled points in the list.
                        points.add(index++, new UtmFixedPointAlt(this, (float) (cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_X_INDEX) - extent[0]), (float) (cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX) - extent[1])));
                    }
                } finally {
                    cursor.close();
                }

                // the closing edge must not cross any of the existing edges
                boolean success = true;
                // With two points or fewer there are no earlier edges to cross, so marking
                // succeeds. Trace for points A,B,C,D: D is removed as endPoint, the closing
                // segment runs closing–D, C becomes tail, then edges C–B and B–A are tested. D–C
                // is skipped because it shares D with the closing segment.
                if (points.size() > 2) {
                    final Point endPoint = points.remove(points.size() - 1);
                    final LineSegment closingSegment = new LineSegment(closing.getX(), closing.getY(), endPoint.getX(), endPoint.getY());

                    Point head, tail = points.remove(points.size() - 1);

                    while (points.size() > 0) {
                        head = tail;
                        tail = points.remove(points.size() - 1);
                        if ((new LineSegment(head.getX(), head.getY(), tail.getX(), tail.getY())).intersects(closingSegment)) {
                            success = false;
                            break;
                        }
                    }
                }

                if (success) {
                    if (trackPoints.size() > 0) {
                        trackPoints.getLast().setLabel(label == null ? "1" : label);
                        return true;
                    }
                    // With an empty queue the label goes to the layer through renameTable, which
                    // needs a known layer id.
                    return (-1 != layerId) && project.renameTable(layerId, label);
                }
                return success;
            } else {
                // Plain track: the newest queued point takes the label, otherwise the layer is
                // renamed; success is false only when the rename cannot happen or fails.
                boolean success = true;
                if (trackPoints.size() > 0) {
                    trackPoints.getLast().setLabel(label == null ? "1" : label);
                } else if ((-1 == layerId) || !project.renameTable(layerId, label)) {
                    success = false;
                }
                return success;
            }
        }
    }

    // Clears both cached fixes so a later track does not start from a stale pendingPoint, then
    // removes listeners and leaves only an ENABLE button.
    public void disable() {
        enabled = false;
        pendingPoint = null;
        latestPoint = null;
        locationThread.stopLocationUpdates();

        final NotificationCompat.Builder notification = buildNotification().addAction(
                R.drawable.ic_stat_enable_gps, getString(R.string.title_enable_gps),
                PendingIntent.getService(this, 0, new Intent(this, UtmLocationService.class).setAction("ENABLE"), PendingIntent.FLAG_UPDATE_CURRENT)
        );
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification.build());
    }

    public void setRestrictToBounds(boolean restrict) {
        restrictToBounds = restrict;
    }

    // Bounds are inclusive on all four sides; for example {10, 20, 30, 40} accepts north 10 east
    // 40 but rejects north 9.
    private static boolean isWithinBounds(final UtmPointInt p, final int[] bounds) {
        return (p.north >= bounds[0]) && (p.east >= bounds[1]) && (p.north <= bounds[2]) && (p.east <= bounds[3]);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static boolean isMockLocation(final Location location, final Context context) {
        // From API 18 the fix itself says whether it is mocked. Before that any value of the
        // global allow-mock setting other than "0", including a missing one, counts every fix as
        // mock.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return location.isFromMockProvider();
        } else {
            return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
        }
    }

    // Takes the lock so zone, callback and the enabled flag are all set before updates are
    // requested; the LocationManager is fetched once and reused.
    public void enable(UtmZone useZone, LocationCallback _callback) {
        synchronized (lock) {
            enabled = true;
            callback = _callback; //may be null
            zone = useZone;
            if (locationManager == null) {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            }
            locationThread.startLocationUpdates();
        }
    }

    // Gives bound clients in the same process the service instance itself.
    public class LocalBinder extends Binder {
        public UtmLocationService getService() {
            return UtmLocationService.this;
        }
    }

    public void setCallback(LocationCallback newCallback) {
        callback = newCallback;
    }

    // Rebuilds the notification for the new project. With no project it has no buttons; otherwise
    // ENABLE when disabled, and idle or tracking buttons depending on whether a track is
    // recording.
    public void setProject(ProjectBase newProject) {
        synchronized (lock) {
            project = newProject;
            Log.v(TAG, (project == null) ? "project is null" : "project is " + project.getName());
            final NotificationCompat.Builder notification = buildNotification();
            if (project != null) {
                if (isEnabled()) {
                    if (trackPoints == null) {
                        addIdleActions(notification);
                    } else {
                        addTrackingActions(notification);
                    }
                } else {
                    notification.addAction(
                            R.drawable.ic_stat_enable_gps, getString(R.string.title_enable_gps),
                            PendingIntent.getService(this, 0, new Intent(this, UtmLocationService.class).setAction("ENABLE"), PendingIntent.FLAG_UPDATE_CURRENT)
                    );
                }
            }
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification.build());
        }
    }

    // Callbacks run on whatever thread delivers the provider events or makes the call; the
    // callback may be null, and every call site checks for that.
    public interface LocationCallback {
        void onPointUpdate(UtmPointInt point, Float accuracyMeters);

        void onTimeUpdate(long uctTtime);

        void onAvailabilityChanged(boolean areAvailable);

        /**
         * No call site of onSaveProgress appears here; saves report only through the log.
         */
        void onSaveProgress(int entriesSaved, int extra, boolean completed);

        void onProviderUnavailable(String providerName);

        void onProvidersUnavailable();

        void onStarted();

        void onAction(String action);
    }

    // Owns the provider listeners and a looper thread whose Handler runs posted save and
    // completion work.
    class LocationThread extends Thread {

        /**
         * Created in run under lock; it stays null until the thread has prepared its looper.
         */
        private Handler handler = null;
        final UtmLocationService service = UtmLocationService.this;
        boolean hasFix = false;

        final GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);
        /**
         * Held as Object and cast only in the API 24+ branch of setStatusListener; below API 24 it
         * is null and the legacy GPS status listener is used.
         */
        final Object gnssStatusCallback = android.os.Build.VERSION.SDK_INT >= 24 ? new GpsStatusListener.Gnss((GpsStatusListener) gpsStatusListener) : null;
        private final LocationListener networkListener = new NetworkLocationListener(this);
        private final LocationListener gpsListener = new GpsLocationListener(this);
        /**
         * Inside this thread class, a bare enabled refers to this field, which shadows the
         * service's own enabled flag, so isEnabled on the service does not see it.
         */
        boolean enabled = false;

        LocationThread() {
            super(TAG);
        }

        @SuppressLint("NewApi")
        private boolean isLocationEnabled() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                int locationMode = 0;
                try {
                    locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } else {
                String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                return !TextUtils.isEmpty(locationProviders);
            }
        }

        /**
         * Snapshots the recording state on the caller's thread because stopTrack clears it right
         * after this call. When no layer id was assigned, the project's current layer count is
         * used instead.
         */
        void postCompletion() {
            if (handler == null) {
                Log.e(TAG, "message loop not initialized");
                return;
            }
            final ProjectBase thisProject = project;
            final int thisId = (-1 == layerId) ? thisProject.getLayerCount() : layerId;
            final ArrayDeque<TrackData> points = trackPoints;
            final boolean area = areaMode;
            handler.post(new LocationCompletionRunnable(this, thisProject, thisId, points, area));
        }

        // From API 24 the status reaches gpsStatusListener as GNSS events.
        @SuppressLint("MissingPermission")
        void setStatusListener(boolean on) {
            if (gnssStatusCallback == null) {
                if (on) locationManager.addGpsStatusListener(gpsStatusListener); else locationManager.removeGpsStatusListener(gpsStatusListener);
            } else if (on) {
                locationManager.registerGnssStatusCallback((android.location.GnssStatus.Callback) gnssStatusCallback);
            } else {
                locationManager.unregisterGnssStatusCallback((android.location.GnssStatus.Callback) gnssStatusCallback);
            }
        }

        @Override
        public void run() {
            // The looper must be prepared before a Handler can be bound to it; the Handler is
            // created under lock because other threads read it.
            Looper.prepare();
            synchronized (lock) {
                final Looper looper = Looper.myLooper();
                if (looper != null) {
                    handler = new Handler(looper);
                }
            }
            // Blocks here, handling posted runnables, until onDestroy quits the looper.
            Looper.loop();
        }

        /**
         * Records which providers are on; the thread's enabled flag becomes true if either of them
         * is.
         */
        final void onProviderEnabled(String provider, ProviderListener listener) {
            Log.v(TAG, "provider " + provider + " is enabled " + listener.getProvider());
            synchronized (lock) {
                if ("gps".equals(provider)) {
                    gpsActive = true;
                } else if ("network".equals(provider)) {
                    networkActive = true;
                }
                enabled = gpsActive || networkActive;
            }
        }

        void handleLocation(Location location, ProviderListener listener) {
            // Mock filter example: after two mock fixes mockCount is 2, the next real fix lowers
            // it to 1 and is still rejected, and only the second real fix brings it to 0 and is
            // accepted.
            if (isMockLocation(location, UtmLocationService.this)) {
                mockCount++;
            } else if (mockCount > 0) {
                mockCount--;
            }
            if (mockCount > 0) {
                Toast.makeText(UtmLocationService.this, R.string.mock_location_unreliable, Toast.LENGTH_LONG).show();
                return;
            }
            // The fix time is reported before the bounds check, so out-of-bounds fixes still
            // update the clock.
            if (callback != null) {
                callback.onTimeUpdate(location.getTime());
            }
            // The fix is projected into the zone passed to enable instead of a zone derived from
            // each fix.
            final UtmPointInt p = projection.toUtmPointInt(location.getLatitude(), location.getLongitude(), zone);
            if ((!restrictToBounds) || (isWithinBounds(p, BOUNDS_1)) || (isWithinBounds(p, BOUNDS_2))) {
                synchronized (lock) {
                    pendingPoint = new TrackData(p.north, p.east, location.getTime(), location.getLatitude(), location.getLongitude());
                    latestPoint = pendingPoint;
                    // While recording, the fix goes straight into the deque and is not kept as
                    // pending; when idle it stays pending for the next startTrack.
                    if (trackPoints != null) {
                        trackPoints.add(pendingPoint);
                        pendingPoint = null;
                    }
                    // The first GPS fix switches the service to GPS only and drops network
                    // updates; removal happens only when both fine and coarse permission are
                    // granted.
                    if (!gpsActive && "gps".equals(listener.getProvider())) {
                        gpsActive = true;
                        networkActive = false;
                        if (ContextCompat.checkSelfPermission(UtmLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(UtmLocationService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationManager.removeUpdates(networkListener);
                        }
                    }
                    if (callback != null) {
                        callback.onPointUpdate(p, location.hasAccuracy() ? location.getAccuracy() : null);
                    }
                    // Flushes on the first accepted fix of a track and then whenever the deque
                    // holds exactly ENTRIES_LIMIT points. Example: after start, fix 1 is saved at
                    // once because hasFlushed is false.
                    if ((trackPoints != null) && ((trackPoints.size() == ENTRIES_LIMIT) || !hasFlushed)) {
                        Log.v(TAG, "Max entries reached. Flushing...");
                        if (-1 == layerId) {
                            layerId = project.getLayerCount();
                        }
                        saveTrackPoints(project, layerId, trackPoints, false, UtmLocationService.this.areaMode);
                        hasFlushed = true;
                    }
                }
            }
        }

        /**
         * Does nothing before the handler exists or without fine location permission. When
         * location is off in settings it still registers listeners but reports gps as unavailable,
         * through the callback or a toast.
         */
        void startLocationUpdates() {
            if (handler != null) {
                if (ContextCompat.checkSelfPermission(UtmLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                setStatusListener(true);
                if (!isLocationEnabled()) {
                    if (callback != null) {
                        callback.onProviderUnavailable("gps");
                    } else {
                        Toast.makeText(UtmLocationService.this, R.string.provider_unavailable, Toast.LENGTH_LONG).show();
                    }
                    enabled = false;
                }
                if (callback != null) {
                    callback.onStarted();
                }
                final PointerApp app = (PointerApp) getApplication();
                // The first value goes to requestLocationUpdates as the minimum time in
                // milliseconds and the second as the minimum distance in metres; limited mode
                // fixes them at 1000 and 3.
                int iconResId = limited ? 1000 : app.getLocationUpdateInterval();
                float scale = limited ? 3 : app.getScale();
                // Without a Looper argument, updates arrive on the looper of the thread that calls
                // this method, not on this thread's handler.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, iconResId, scale, networkListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, iconResId, scale, gpsListener);

                final NotificationCompat.Builder notification = buildNotification();
                if (trackPoints == null) {
                    addIdleActions(notification);
                } else {
                    addTrackingActions(notification);
                }

                NotificationManagerCompat.from(UtmLocationService.this).notify(NOTIFICATION_ID, notification.build());
            }
        }

        /**
         * The status of whichever provider reported last sets the thread's enabled flag. Losing
         * availability while points are queued saves them at once with completed set to true.
         */
        final void onProviderStatusChanged(String provider, int status, Bundle extras, ProviderListener listener) {
            Log.v(TAG, "provider " + provider + " status: " + status);
            if (provider == null) {
                return;
            }
            synchronized (lock) {
                enabled = LocationProvider.AVAILABLE == status;
                if (callback != null) {
                    callback.onAvailabilityChanged(enabled);
                }
                if (!enabled && trackPoints != null && trackPoints.size() > 0) {
                    if (-1 == layerId) {
                        layerId = project.getLayerCount();
                    }
                    saveTrackPoints(project, layerId, trackPoints, true, UtmLocationService.this.areaMode);
                }
            }
        }

        /**
         * Always shows a notification that asks the user to enable GPS, then stops listening and
         * reports all providers gone only when the disabled provider was active and the other one
         * is not.
         */
        void onProviderDisabled(String provider, ProviderListener listener) {
            final NotificationCompat.Builder notification = buildNotification()
                    .setContentInfo(getString(R.string.please_enable_gps_notification))
                    .addAction(R.drawable.ic_stat_enable_gps, getString(R.string.title_enable_gps),
                            PendingIntent.getService(UtmLocationService.this, 0,
                                    new Intent(UtmLocationService.this, UtmLocationService.class).setAction("ENABLE"), PendingIntent.FLAG_UPDATE_CURRENT)
                    );
            NotificationManagerCompat.from(UtmLocationService.this).notify(NOTIFICATION_ID, notification.build());

            Log.d(TAG, "provider " + provider + " disabled");

            if ((networkActive) && ("network".equals(provider))) {
                if (!gpsActive) {
                    if (ContextCompat.checkSelfPermission(UtmLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(UtmLocationService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.removeUpdates(networkListener);
                    }
                    setStatusListener(false);
                    if (callback != null) {
                        callback.onProvidersUnavailable();
                    }
                }
            } else if ((gpsActive) && ("gps".equals(provider))) {
                if (!networkActive) {
                    if (ContextCompat.checkSelfPermission(UtmLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(UtmLocationService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.removeUpdates(gpsListener);
                    }
                    setStatusListener(false);
                    if (callback != null) {
                        callback.onProvidersUnavailable();
                    }
                }
            }

            if ("gps".equals(provider)) {
                gpsActive = false;
            } else if ("network".equals(provider)) {
                networkActive = false;
            }
            // Flags are updated last, so the checks above still see the state from before this
            // provider went away.
            enabled = gpsActive || networkActive;
        }

        /**
         * A missing project skips the save with only a log; the count returned by insertTrackData
         * is logged but not passed on.
         */
        final void saveTrackPoints(final ProjectBase pr, final int layerId, final ArrayDeque<TrackData> points, boolean completed, boolean areaMode) {
            if (pr == null) {
                Log.e(TAG, "wow somehow the project disappeared...");
                return;
            }
            final int saved = pr.insertTrackData(layerId, points, completed, areaMode);
            Log.i(TAG, "... " + saved + " points saved.");
        }

        /**
         * Listeners are removed only with fine permission, but the status listener is always
         * unregistered once the handler exists.
         */
        void stopLocationUpdates() {
            if (handler != null) {
                if (ContextCompat.checkSelfPermission(UtmLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.removeUpdates(gpsListener);
                    locationManager.removeUpdates(networkListener);
                }
                setStatusListener(false);

            }
        }

        /**
         * Lets shared handlers tell which provider a callback came from, since both listeners
         * route into the same LocationThread methods.
         */
        abstract class ProviderListener implements LocationListener {
            abstract String getProvider();
        }

        private class GpsLocationListener extends ProviderListener {

            private final LocationThread locationThread;
            public GpsLocationListener(final LocationThread locationThread) {
                super();
                this.locationThread = locationThread;
            }

            @Override
            public final void onLocationChanged(Location location) {
                locationThread.handleLocation(location, this);
            }

            @Override
            public final void onStatusChanged(String provider, int status, Bundle extras) {
                locationThread.onProviderStatusChanged(provider, status, extras, this);

            }

            @Override
            public final void onProviderEnabled(String provider) {
                locationThread.onProviderEnabled(provider, this);
            }

            @Override
            public final void onProviderDisabled(String provider) {
                locationThread.onProviderDisabled(provider, this);
            }

            public final String getProvider() {
                return LocationManager.GPS_PROVIDER;
            }

        }

        private class NetworkLocationListener extends ProviderListener {

            private final LocationThread locationThread;
            public NetworkLocationListener(final LocationThread locationThread) {
                super();
                this.locationThread = locationThread;
            }

            @Override
            public final String getProvider() {
                return LocationManager.NETWORK_PROVIDER;
            }

            @Override
            public final void onLocationChanged(Location location) {
                locationThread.handleLocation(location, this);
            }

            @Override
            public final void onStatusChanged(String provider, int status, Bundle extras) {
                locationThread.onProviderStatusChanged(provider, status, extras, this);

            }

            @Override
            public final void onProviderEnabled(String provider) {
                locationThread.onProviderEnabled(provider, this);
            }

            @Override
            public final void onProviderDisabled(String provider) {
                locationThread.onProviderDisabled(provider, this);
            }

        }

    }

}
