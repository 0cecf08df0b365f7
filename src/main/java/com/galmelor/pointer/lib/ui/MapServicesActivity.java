/*
 * Shows a project's selected polygon features or a recorded track on a hybrid Google map. Each
 * time the map fragment reports ready (on resume, after the settings screen returns, or when the
 * higher-level option toggles), onMapReady starts a FeatureLoadTask for the long ids in the
 * selection extra and a TrackLoadTask for the track id extra, unless the field for that task still
 * holds an earlier one. Both tasks turn project UTM coordinates into latitude and longitude in the
 * background, then add shapes to the map on the UI thread, holding the activity only through a
 * weak reference. The activity's project, showHigherLevel flag, selectedIndices map and saved
 * camera position are shared with the tasks and decide what is drawn and where the camera goes.
 */
package com.galmelor.pointer.lib.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.cache.provider.ObjectQuery;
import com.galmelor.pointer.lib.cache.provider.ProviderFactory;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectDatabaseHelper;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.projections.utm.UtmPoint;
import com.galmelor.pointer.lib.projections.utm.UtmProjection;
import com.galmelor.pointer.lib.projections.utm.UtmZone;
import app.bits.BitPacking;
import app.layer.cache.LayerInfo;
import drawing.feature.AbstractFeature;
import drawing.feature.PolygonFeature;
import geodesy.Ellipsoid;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Receives the map through OnMapReadyCallback. getMapAsync is requested from onResume,
 * onActivityResult and the higher-level menu item, so onMapReady can run many times for one
 * activity instance.
 */
public class MapServicesActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Active project taken from the application in onCreate. It supplies the tile origin, UTM
     * zone, layer renderers, polygon colours and track rows used by both tasks.
     */
    private ProjectBase project;
    private MenuItem myLocationMenuItem;

    /**
     * Walks one ring of a PolygonFeature backwards, from its last vertex to its first, yielding
     * each vertex as a LatLng. The UtmPoint and the latLng array are shared scratch objects that
     * every next call overwrites, so only the returned LatLng keeps its value after the following
     * call.
     */
    static class RingPointIterator implements Iterator<LatLng> {

        private final PolygonFeature ring;
        private final UtmPoint point;
        private final int startIndex;
        private int index;
        private final int ringIndex;
        private final FloatBuffer buffer;
        private final double[] origin;
        private double[] latLng;
        private final UtmProjection projection;
        private final int endIndex;

        /**
         * True while index has not yet passed below the ring's first vertex. With ring start 10
         * and size 4 it holds for indices 13, 12, 11 and 10, and turns false once index reaches 9.
         */
        @Override
        public boolean hasNext() {
            return index >= endIndex;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Despite their names, startIndex receives the ring size and endIndex receives the ring
         * start, and index begins at the ring's last vertex (start + size - 1).
         */
        RingPointIterator(final UtmProjection projection, final UtmPoint point, final PolygonFeature ring, final int ringIndex, final double[] latLng, final FloatBuffer buffer, final double[] tileOrigin) {
            this.projection = projection;
            this.ringIndex = ringIndex;
            this.ring = ring;
            this.point = point;
            this.latLng = latLng;
            startIndex = ring.getRingSize(ringIndex);
            endIndex = ring.getRingStart(ringIndex);
            index = endIndex + startIndex - 1;
            this.buffer = buffer;
            origin = tileOrigin;
        }

        /**
         * Reads the vertex at index, adds the tile origin, projects it through the shared UtmPoint
         * and latLng array, then steps index down by one.
         */
        @Override
        public LatLng next() {

            // Vertices are stored as interleaved float pairs relative to the tile origin. The even
            // slot plus origin[0] becomes east, and the odd slot plus origin[1] becomes north. The same
            // pairing is used in buildPolygon and for the bounds offsets.
            point.north = origin[1] + buffer.get(index * 2 + 1);
            point.east = origin[0] + buffer.get(index * 2);

            index--;

            latLng = projection.toLatLon(point, latLng);

            return new LatLng(latLng[0], latLng[1]);
        }
    }

    /**
     * Track load in flight, or null. onMapReady starts a new one only while this is null, and
     * TrackLoadTask.onPostExecute resets it, so the track is loaded again on the next map-ready
     * call after completion.
     */
    private TrackLoadTask trackTask = null;
    /**
     * Selection load, guarded the same way. FeatureLoadTask.onPostExecute resets it only when a
     * non-null result reaches a live activity.
     */
    private FeatureLoadTask selectionTask = null;

    CameraPosition cameraPosition = null;
    GoogleMap map = null;
    private MenuItem higherLevelMenuItem = null;

    /**
     * Per layer id, the related row ids that ObjectQuery.getRelatedIds returned for a selected
     * feature. FeatureLoadTask fills it on its background thread, clears it at the start of a run
     * when showHigherLevel is off, and draws the listed rows when it is on.
     */
    private final SparseArrayCompat<ArrayList<Integer>> selectedIndices = new SparseArrayCompat<>();

    /**
     * Set true by either task once it has drawn on the map.
     */
    boolean featuresDrawn = false;

    private boolean myLocationEnabled = false;
    private boolean showHigherLevel = false;

    /**
     * Icon bitmaps keyed by ident text. The size is the maximum heap in KiB divided by eight, so a
     * 64 MiB heap gives 65536 / 8 = 8192. FeatureLoadTask reads it and falls back to
     * IconGenerator.makeIcon on a miss.
     */
    private final LruCache<String,Bitmap> bitmapCache = new BitmapLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 1024) / 8);

    /**
     * Request code 0 is the settings activity started from the menu. On its return the map is
     * requested again so onMapReady runs and can start the loads anew; any exception from the
     * fragment lookup just leaves the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                try {
                    final SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentGoogleMaps);
                    if (map != null) {
                        map.getMapAsync(this);
                    }
                } catch (Exception ex) {
                    break;
                }
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_services);

        // The intent extra gives the initial my-location state; a saved instance state overrides
        // it and also restores the camera and the higher-level flag.
        myLocationEnabled = this.getIntent().getBooleanExtra("com.galmelor.pointer.my_location_enabled", false);
        if (savedInstanceState != null) {
            cameraPosition = savedInstanceState.getParcelable("camera");
            myLocationEnabled = savedInstanceState.getBoolean("my_location_enabled", myLocationEnabled);
            showHigherLevel = savedInstanceState.getBoolean("show_higher_level", false);
        }

        // An AsyncTask from PointerApp.createProvider, given a MapServicesActivityCallback, is
        // executed only when one is returned.
        final AsyncTask<Void,?,?> task = ((PointerApp)getApplication()).createProvider(this, new MapServicesActivityCallback(this));
        if (task != null) {
            task.execute();
        }

        project = ((PointerApp)getApplication()).getProject();

        // Without an active project there is nothing to draw, so the activity shows a message and
        // finishes before setting a title.
        if (project == null) {
            Toast.makeText(this, R.string.could_not_get_active_project, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The ORG edition titles the screen with the project title, other editions with the
        // project name.
        if (PointerApp.Edition.ORG.equals(((PointerApp) getApplication()).getEdition())) {
            setTitle(getString(R.string.title_activity_map_services, project.getTitle()));
        } else {
            setTitle(getString(R.string.title_activity_map_services, project.getName()));
        }
    }

    /**
     * The location item shows the disable icon while my-location is on and the enable icon while
     * it is off. Both items are kept for later updates from the permission callback and from
     * FeatureLoadTask.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_services, menu);
        myLocationMenuItem = menu.findItem(R.id.itemMapMyLocation);
        myLocationMenuItem.setIcon(myLocationEnabled ? R.drawable.ic_action_gps_disable : R.drawable.ic_action_gps_enable);
        higherLevelMenuItem = menu.findItem(R.id.itemMapServicesShowHigherLevel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemMapMyLocation:
                if (map != null) {
                    // The permission request is made only when fine and coarse location are both
                    // denied; the toggle then waits for onRequestPermissionsResult with request
                    // code 0. If either is granted the toggle happens at once.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {

                            ActivityCompat.requestPermissions(this,
                                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                                0);
                        return true;
                    }
                    // Every edition except DEMO returns the new my-location state to the caller as
                    // the activity result. The result is set before the flag flips, hence the
                    // negation.
                    if (!PointerApp.Edition.DEMO.equals(((PointerApp)getApplication()).getEdition())) {
                        setResult(RESULT_OK, new Intent().putExtra("com.galmelor.pointer.my_location_enabled", !myLocationEnabled));
                    }
                    myLocationEnabled = !myLocationEnabled ;
                    item.setChecked(myLocationEnabled);
                    map.setMyLocationEnabled(myLocationEnabled);
                    item.setIcon(myLocationEnabled ? R.drawable.ic_action_gps_disable : R.drawable.ic_action_gps_enable);
                }
                return true;

            // Flipping the flag and requesting the map again makes onMapReady start a
            // FeatureLoadTask that either clears selectedIndices or draws the stored siblings,
            // provided no earlier selection task is still pending.
            case R.id.itemMapServicesShowHigherLevel:
                showHigherLevel = !showHigherLevel;
                SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentGoogleMaps);
                if (map != null && !map.isDetached()) {
                    map.getMapAsync(this);
                }
                return true;

            // Request code 0 brings control back to onActivityResult, which asks for the map
            // again.
            case R.id.itemMapServicesSettings:
                startActivityForResult(new Intent(this, MapServicesSettingsActivity.class), 0);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs after the request in onOptionsItemSelected. When the first result is granted and fine
     * location is held, it performs the toggle that the request postponed; otherwise it shows an
     * explanation only when the system says a rationale should be shown.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission((this), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    myLocationEnabled = !myLocationEnabled;
                    myLocationMenuItem.setChecked(myLocationEnabled);
                    map.setMyLocationEnabled(myLocationEnabled);
                    myLocationMenuItem.setIcon(myLocationEnabled ? R.drawable.ic_action_gps_disable : R.drawable.ic_action_gps_enable);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Toast.makeText(this, R.string.we_need_access_to_location, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Requesting the map on every resume is what starts the loads. A completed load has reset its
     * task field, so returning to the activity reloads the selection and the track.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentGoogleMaps);
        if (map != null && !map.isDetached()) {
            map.getMapAsync(this);
        }
    }

    /**
     * The camera is stored only once it has been set; the my-location and higher-level flags are
     * always stored and read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (cameraPosition != null) {
            outState.putParcelable("camera", cameraPosition);
        }

        outState.putBoolean("my_location_enabled", myLocationEnabled);
        outState.putBoolean("show_higher_level", showHigherLevel);
    }

    /**
     * Runs on every getMapAsync completion, so it must cope with repeats: the task fields keep a
     * second load from starting while one is pending.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        map.setOnCameraIdleListener(new MapServicesCameraListener(this));
        // A track is loaded only when the intent carries a track id other than -1.
        if (trackTask == null && -1 != getIntent().getIntExtra("com.galmelor.pointer.track_id", -1)) {
            trackTask = new TrackLoadTask(googleMap, this);
            trackTask.execute();
        }
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // The location layer is enabled here only when fine location permission is held, even if
        // the saved flag says on.
        if (myLocationEnabled && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // The selection extra is an array of packed layer and row ids; an empty or missing array
        // starts no feature load. The FeatureLoadTask constructor throws IllegalArgumentException
        // here when the center_to_location extra is missing or not four floats long.
        if (selectionTask == null) {
            final long[] selection = getIntent().getLongArrayExtra("com.galmelor.pointer.selection");
            if (selection != null && selection.length > 0) {
                selectionTask = new FeatureLoadTask(selection, googleMap, this);
                selectionTask.execute();
            }
        }
    }

    /**
     * Loads the selected features, and with showHigherLevel their related rows, as polygons with
     * optional ident markers off the UI thread, then adds them and positions the camera. The
     * camera bounds come from four offsets in the intent, not from the features themselves.
     */
    static class FeatureLoadTask extends AsyncTask<Void,Void,List<FeatureOptions>> {

        /**
         * Sum of sibling list sizes met for selected features that got a marker; a layer's list is
         * counted again for every such feature in it. With two selected features in layer 7 whose
         * related ids are 3, 5 and 9, the total is 3 + 3 = 6. It serves as a capacity hint and,
         * when zero, turns the higher-level option off.
         */
        private int siblingCount = 0;

        private final long[] featureIds;

        private final GoogleMap map;
        private LatLngBounds bounds;
        /**
         * Four floats from the center_to_location extra: east and north offsets of the south-west
         * corner, then of the north-east corner, all relative to the tile origin.
         */
        private final float[] boundsOffsets;

        private final WeakReference<MapServicesActivity> activityRef;

        /**
         * Adds the shapes on the UI thread. A null list, returned when the activity was gone as
         * the background work started, leaves selectionTask unchanged.
         */
        @Override
        protected void onPostExecute(final List<FeatureOptions> polygonOptionsCollection) {

            final MapServicesActivity activity = activityRef.get();
            if (activity == null || polygonOptionsCollection == null) {
                return;
            }
            // Cleared before the finishing check so a later onMapReady may start a new load.
            activity.selectionTask = null;
            if (activity.isFinishing()) {
                return;
            }

            // When siblings were requested but none were counted, the option and its menu check
            // are turned off and the user is told.
            if (activity.showHigherLevel && siblingCount == 0) {
                activity.higherLevelMenuItem.setChecked(false);
                activity.showHigherLevel = false;
                Toast.makeText(activity, R.string.no_siblings_found, Toast.LENGTH_SHORT).show();
            }
            // Reversing puts the higher-level rows, which were appended last, at the front, so
            // they are added to the map before the selected features, whose own order is also
            // reversed.
            Collections.reverse(polygonOptionsCollection);
            for (final FeatureOptions polygonOptions: polygonOptionsCollection) {
                // Each shape is added in its own try, so one failing polygon or marker does not
                // stop the rest.
                try {
                    map.addPolygon(polygonOptions.polygon);
                    if (polygonOptions.marker != null) {
                        map.addMarker(polygonOptions.marker);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            activity.featuresDrawn = true;

            // A saved camera wins; otherwise the view fits the bounds computed from the offsets,
            // with no padding.
            if (activity.cameraPosition == null) {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            } else {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(activity.cameraPosition));
            }
        }

        /**
         * Runs on the UI thread from onMapReady. It rejects a missing or wrongly sized offsets
         * extra with IllegalArgumentException and clears the map at once, removing whatever an
         * earlier load drew.
         */
        private FeatureLoadTask(final long[] featureIds, final GoogleMap map, final MapServicesActivity activity) {
            this.featureIds = featureIds;
            activityRef = new WeakReference<>(activity);
            boundsOffsets = activity.getIntent().getFloatArrayExtra("com.galmelor.pointer.center_to_location");
            if (boundsOffsets == null || boundsOffsets.length != 4) {
                throw new IllegalArgumentException();
            }
            this.map = map;
            this.map.clear();
        }

        /*
         *  The polygon from the layer is a relative polygon. This method translates it to a real one
         */
        private PolygonOptions buildPolygon(final PolygonFeature polygonFeature, final int lineColor, final UtmPoint utmPoint, final double[] tileOrigin, final UtmProjection projection, double[] latLngCache, final boolean fillPolygons ) {

            // Returns null for a feature with fewer than three points in total, no rings, or any
            // exception while reading or projecting, and callers skip such features. Stroke and
            // optional fill share lineColor, and utmPoint and latLngCache are scratch values
            // overwritten here.
            try {
                final int ringCount = polygonFeature.getRingCount();
                if (polygonFeature.getTotalPointCount() < 3 || ringCount < 1) {
                    return null;
                }
                final PolygonOptions polygonOptions =
                        new PolygonOptions();
                if (fillPolygons) {
                    polygonOptions.fillColor(lineColor);
                }
                polygonOptions.strokeColor(lineColor).strokeWidth(4);
                final FloatBuffer buffer = polygonFeature.getVertices();

                // The outer ring is read from the start of the vertex buffer for getRingSize(0)
                // vertices, without consulting getRingStart(0). Each vertex is an east, north
                // float pair offset by the tile origin.
                final int pointCount = polygonFeature.getRingSize(0);
                for (int pointIndex = 0; pointIndex < pointCount; ++pointIndex) {
                    utmPoint.north = tileOrigin[1] + buffer.get(pointIndex * 2 + 1);
                    utmPoint.east = tileOrigin[0] + buffer.get(pointIndex * 2);
                    latLngCache = projection.toLatLon(utmPoint, latLngCache);
                    polygonOptions.add(new LatLng(latLngCache[0], latLngCache[1]));
                }

                // Rings 1 onward become holes, each supplied as an iterable over that ring's
                // projected points.
                for (int ringIndex = 1; ringIndex < ringCount; ++ringIndex) {
                    polygonOptions.addHole(new UtmPointLatLngIterable(this, projection, utmPoint, polygonFeature, ringIndex, buffer, tileOrigin));
                }

                return polygonOptions;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Runs off the UI thread but reads and writes activity state directly: showHigherLevel,
         * selectedIndices, bitmapCache and project. It also sets bounds and siblingCount, which
         * onPostExecute reads afterwards.
         */
        @Override
        protected List<FeatureOptions> doInBackground(final Void... voids) {
            final MapServicesActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

            final boolean fillPolygons = sharedPreferences.getBoolean("key_fill_polygons_on_google_map", true);

            final UtmProjection projection = new UtmProjection( Ellipsoid.WGS84 );
            // tileOrigin[0] is the easting and tileOrigin[1] the northing added to every relative
            // offset below; the UtmPoint is placed in the project's zone so every projection uses
            // it.
            final double[] tileOrigin = activity.project.getValues();
            double[] latLngCache = new double[2];

            final UtmPoint utmPoint = new UtmPoint(new UtmZone(activity.project.getZone()), 0, 0);

            // Bounds corners are converted like polygon vertices: offset pair plus tile origin,
            // then inverse UTM projection. An origin of east 500000, north 3500000 with offsets 0,
            // 0, 200, 100 gives corners at UTM (500000, 3500000) and (500200, 3500100).
            utmPoint.north = tileOrigin[1] + boundsOffsets[1];
            utmPoint.east = tileOrigin[0] + boundsOffsets[0];
            latLngCache = projection.toLatLon(utmPoint, latLngCache);
            final LatLng southwest = new LatLng(latLngCache[0], latLngCache[1]);
            utmPoint.north = tileOrigin[1] + boundsOffsets[3];
            utmPoint.east = tileOrigin[0] + boundsOffsets[2];
            latLngCache = projection.toLatLon(utmPoint, latLngCache);
            final LatLng northeast = new LatLng(latLngCache[0], latLngCache[1]);

            bounds = new LatLngBounds(southwest, northeast);

            final IconGenerator iconGenerator = new IconGenerator(activity);

            // Without higher-level display the sibling lists from earlier runs are dropped and
            // fetched again for this selection; with it, stored lists are reused and not queried
            // again.
            if (!activity.showHigherLevel) {
                activity.selectedIndices.clear();
            }

            final ArrayList<FeatureOptions> answer = new ArrayList<>(2);
            final int idCount = featureIds.length;
            for (int elementIndex = 0; elementIndex < idCount; ++elementIndex) {
                // Each id packs a layer id and a row id; the int cast keeps the low 32 bits as the
                // row id. Ids whose layer has no renderer or whose row yields no feature are
                // skipped silently, and non-polygon features are only logged.
                final int layerId = BitPacking.getHigh(featureIds[elementIndex]);
                final int rowid = (int) featureIds[elementIndex];

                final BaseLayer layer = activity.project.getRenderer(layerId);
                if (layer == null) {
                    continue;
                }
                final AbstractFeature abstractFeature = layer.createFeature(rowid);
                if (abstractFeature == null) {
                    continue;
                }
                if (abstractFeature instanceof PolygonFeature) {

                    final PolygonFeature polygonFeature = (PolygonFeature) abstractFeature;
                    final FeatureOptions polygonOptions = new FeatureOptions();
                    PolygonOptions resultPolygon;
                    // The colour passed for the polygon is whatever project.getColumnKind returns
                    // for the layer. Only polygons that build successfully are kept and can get a
                    // marker.
                    if ((resultPolygon = buildPolygon(polygonFeature, activity.project.getColumnKind(layerId), utmPoint, tileOrigin, projection, latLngCache, fillPolygons)) != null) {

                        polygonOptions.polygon = resultPolygon;
                        answer.add(polygonOptions);
                        final LayerInfo.LayerType layerType = activity.project.getKeyInfo(layerId);
                        final ObjectQuery query = ProviderFactory.getInstance().getQuery(layerType);
                        // A marker needs both coordinates and an ident from the layer type's
                        // query. Without a query, coordinates or ident the polygon is drawn with
                        // no marker and adds nothing to siblingCount.
                        if (query != null) {
                            final double []coords = query.getCoordinates(layerId, rowid, activity.project);
                            final String ident = query.getIdent(layerId, rowid, activity.project);
                            if (coords != null && ident != null) {
                                // Query coordinates are absolute, so no tile origin is added here.
                                // Note the order: coords[0] goes to north and coords[1] goes to east.
                                utmPoint.north = coords[0];
                                utmPoint.east = coords[1];
                                latLngCache = projection.toLatLon(utmPoint, latLngCache);
                                final MarkerOptions markerOptions = (new MarkerOptions());
                                Bitmap bitmap = activity.bitmapCache.get(ident);
                                if (bitmap == null) {
                                    bitmap = iconGenerator.makeIcon(ident);
                                }
                                markerOptions.position(new LatLng(latLngCache[0], latLngCache[1])).visible(true).flat(true).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                polygonOptions.marker = markerOptions;

                                // Related ids are fetched once per layer: the first selected
                                // feature of a layer with no stored list supplies it, and later
                                // features in that layer only add its size to siblingCount. A null
                                // answer stores nothing, so the next feature in that layer asks
                                // again.
                                if (activity.selectedIndices.get(layerId) == null) {
                                    final int [] siblings = query.getRelatedIds(layerId, rowid, activity.project);
                                    if (siblings != null) {
                                        final ArrayList<Integer> siblingList = new ArrayList<>(siblings.length);
                                        for (final int siblingId: siblings) {
                                            siblingList.add(siblingId);
                                        }
                                        siblingCount += siblingList.size();
                                        activity.selectedIndices.put(layerId, siblingList);
                                    }
                                } else {
                                    siblingCount += activity.selectedIndices.get(layerId).size();
                                }
                            }

                        }
                    }
                } else {
                    Log.e(FeatureLoadTask.class.getSimpleName(), "Invalid feature type passed");
                }
            }

            // Second pass: each related row of each stored layer is drawn as a polygon, with a
            // titled marker when coordinates and ident are available.
            if (activity.showHigherLevel) {
                final int number = siblingCount + answer.size();
                answer.ensureCapacity(number);

                final int layerCount = activity.selectedIndices.size();
                for (int layerIndex = 0; layerIndex < layerCount; ++layerIndex) {
                    final int layerId = activity.selectedIndices.keyAt(layerIndex);
                    final ArrayList<Integer> objectIds = activity.selectedIndices.valueAt(layerIndex);

                    final BaseLayer layer = activity.project.getRenderer(layerId);
                    if (layer == null) {
                        continue;
                    }
                    final LayerInfo.LayerType layerType = activity.project.getKeyInfo(layerId);
                    final ObjectQuery query = ProviderFactory.getInstance().getQuery(layerType);
                    for (final Integer rowid: objectIds) {
                        // Null entries and -1 are skipped, as are rows whose feature is missing or
                        // not a polygon.
                        if (rowid == null || -1 == rowid) {
                            continue;
                        }
                        final AbstractFeature abstractFeature = layer.createFeature(rowid);
                        if (!(abstractFeature instanceof PolygonFeature)) {
                            continue;
                        }
                        final PolygonFeature polygonFeature = (PolygonFeature) abstractFeature;
                        final FeatureOptions polygonOptions = new FeatureOptions();
                        final PolygonOptions polygonResult;
                        if ((polygonResult = buildPolygon(polygonFeature, activity.project.getColumnKind(layerId), utmPoint, tileOrigin, projection, latLngCache, fillPolygons)) == null) {
                            continue;
                        }
                        polygonOptions.polygon = polygonResult;

                        if (query != null) {
                            final double []coords = query.getCoordinates(layerId, rowid, activity.project);
                            final String ident = query.getIdent(layerId, rowid, activity.project);
                            if (coords != null && ident != null) {
                                utmPoint.north = coords[0];
                                utmPoint.east = coords[1];
                                latLngCache = projection.toLatLon(utmPoint, latLngCache);
                                final MarkerOptions markerOptions = (new MarkerOptions());
                                Bitmap bitmap;
                                if ((bitmap = activity.bitmapCache.get(ident)) == null) {
                                    bitmap = iconGenerator.makeIcon(ident);
                                }
                                // The icon is set in its own try, so a bitmap that cannot become a
                                // descriptor still leaves a marker with position and title.
                                if (bitmap != null) {
                                    try {
                                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                    } catch (RuntimeException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                markerOptions.position(new LatLng(latLngCache[0], latLngCache[1])).visible(true).flat(true).title(ident);
                                polygonOptions.marker = markerOptions;
                            }
                        }

                        // Unlike the first pass, a sibling polygon is added even when it has no
                        // marker.
                        answer.add(polygonOptions);
                    }

                }
            }

            return answer;
        }
    }

    /**
     * One map entry: a polygon and its optional ident marker, added together in onPostExecute.
     */
    private static class FeatureOptions {
        PolygonOptions polygon;
        MarkerOptions marker;
    }

    /**
     * Loads the rows of one track as cyan polylines, plus either flag markers or a red polygon for
     * its way points, depending on whether the project store reports the track as downloaded.
     */
    private static class TrackLoadTask extends AsyncTask<Void,Void,List<PolylineOptions>> {

        /**
         * Exactly one of fillPolygon and markers is created in doInBackground; onPostExecute draws
         * whichever is non-null.
         */
        private PolygonOptions fillPolygon;
        private ArrayList<MarkerOptions> markers;
        private final GoogleMap map;
        private final WeakReference<MapServicesActivity> activityRef;
        private final int trackId;
        /**
         * First position read from the track; it aims the camera and tells onPostExecute that
         * anything was read at all.
         */
        private LatLng firstPoint = null;

        /**
         * Reads the track id on the UI thread; -1 means no track, and doInBackground then returns
         * null.
         */
        TrackLoadTask(final GoogleMap map, final MapServicesActivity activity) {
            this.map = map;
            activityRef = new WeakReference<>(activity);
            trackId = activity.getIntent().getIntExtra("com.galmelor.pointer.track_id", -1);
        }

        @Override
        protected List<PolylineOptions> doInBackground(final Void... voids) {

            final MapServicesActivity activity = activityRef.get();
            if (activity == null || -1 == trackId || activity.project == null) {
                return null;
            }

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

            final boolean fillPolygons = sharedPreferences.getBoolean("key_fill_polygons_on_google_map", true);

            BitmapDescriptor icon = null;
            // The store key packs the project id with the track id. A track not yet downloaded
            // gets flag markers at its way points; a downloaded one gets a closed polygon through
            // them instead.
            if (!ProjectFactoryHolder.getFactory().createProjectStore(activity).isDownloaded(BitPacking.pack(activity.project.getProjectId(), trackId))) {
                markers = new ArrayList<>();
                icon = BitmapDescriptorFactory.fromAsset("flag.png");
            } else {
                fillPolygon = new PolygonOptions();
                fillPolygon.strokeColor(0x7CFF0000); // translucent red
                if (fillPolygons) {
                    fillPolygon.fillColor(0x7CFF0000);
                }
            }

            // The cursor is closed in the finally block whether the loop ends normally or throws.
            final Cursor cursor = activity.project.queryTracks(trackId);
            try {
                final ArrayList<PolylineOptions> lines =
                        new ArrayList<>();
                final UtmProjection projection = new UtmProjection(Ellipsoid.WGS84);
                double []latlng = new double[2];
                final UtmPoint utmPoint = new UtmPoint(new UtmZone(activity.project.getZone()), 0, 0);

                // Each pass of the outer loop builds one polyline from consecutive rows. A row
                // with northing or easting null, or the end of the cursor, ends the current
                // line, so gaps split the track into separate segments.
                while (TrackData.advanceToValidRow(cursor)) {
                    PolylineOptions polylineOptions = null;
                    while (true) {
                        final boolean northingIsNull = cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX);
                        final boolean eastingIsNull = cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_X_INDEX);
                        final boolean latIsNull = cursor.isNull(4);
                        final boolean lngIsNull = cursor.isNull(5);

                        if (northingIsNull || eastingIsNull) {
                            break;
                        }

                        // If latitude (column 4) or longitude (column 5) is null, the position
                        // comes from projecting the integer northing and easting in the project
                        // zone. Otherwise columns 4 and 5 are used directly as latitude and
                        // longitude.
                        if (latIsNull || lngIsNull) {
                            utmPoint.north = cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_Y_INDEX);
                            utmPoint.east = cursor.getInt(ProjectDatabaseHelper.TRACK_DATA_X_INDEX);
                            latlng = projection.toLatLon(utmPoint, latlng);
                        } else {
                            latlng[0] = cursor.getDouble(4);
                            latlng[1] = cursor.getDouble(5);
                        }

                        // A row with a non-null mark is a way point. It becomes a marker, or
                        // a polygon vertex, depending on the mode chosen above.
                        if (!cursor.isNull(ProjectDatabaseHelper.TRACK_DATA_FLAG_INDEX)) { // a way point
                            if (markers != null) {
                                final MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.title(cursor.getString(ProjectDatabaseHelper.TRACK_DATA_FLAG_INDEX));
                                markerOptions.position(new LatLng(latlng[0], latlng[1]));
                                if (icon != null) {
                                    markerOptions.icon(icon);
                                    markerOptions.anchor(0.25f, 0.83333f);
                                }
                                markers.add(markerOptions);
                            } else if (fillPolygon != null) {
                                fillPolygon.add(new LatLng(latlng[0], latlng[1]));
                            }
                        }

                        // A polyline is created only once a row has a usable position.
                        if (polylineOptions == null) {
                            polylineOptions = new PolylineOptions().color(0x7C88FFFF); // translucent light cyan
                        }

                        // Set only by the first usable row of the whole track, not of each
                        // segment.
                        if (firstPoint == null) {
                            firstPoint = new LatLng(latlng[0], latlng[1]);
                        }

                        polylineOptions.add(new LatLng(latlng[0], latlng[1]));
                        // Moving past the last row ends this segment.
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                    // A segment that broke on its first row never created a polyline, so nothing
                    // is added for it.
                    if (polylineOptions != null) {
                        lines.add (polylineOptions);
                    }
                }
                return lines;
            } finally {
                cursor.close();
            }
        }

        /**
         * Runs on the UI thread. It resets trackTask whenever the activity is still alive, but
         * draws only when at least one position was read.
         */
        @Override
        protected void onPostExecute(final List<PolylineOptions> polylineOptionsCollection) {
            final MapServicesActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.trackTask = null;
            if (polylineOptionsCollection != null && firstPoint != null) {
                // Clearing first removes everything already on the map, including polygons a
                // selection load may have added.
                map.clear();
                for (final PolylineOptions polylineOptions: polylineOptionsCollection) {
                    map.addPolyline(polylineOptions);
                }
                activity.featuresDrawn = true;
                // A saved camera wins; otherwise the camera zooms to level 19 on the track's first
                // point.
                if (activity.cameraPosition != null) {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(activity.cameraPosition));
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, 19f));
                }
                if (fillPolygon != null) {
                    final List<LatLng> coordinates = fillPolygon.getPoints();
                    // The ring is closed by repeating its first vertex, so way points A, B, C
                    // become A, B, C, A; with zero or one vertex nothing is appended.
                    if (coordinates.size() > 1) {
                        fillPolygon.add(coordinates.get(0));
                    }
                    map.addPolygon(fillPolygon);
                }
                if (markers != null) {
                    for (final MarkerOptions markerOptions: markers) {
                        map.addMarker(markerOptions);
                    }
                }
            }
        }
    }
}
