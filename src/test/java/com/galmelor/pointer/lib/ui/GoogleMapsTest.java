/*
 * Robolectric tests that start the app on its start screen, open the yundola project's map, and
 * then hand either a recorded track or a polygon selection to MapServicesActivity. Each test then
 * inspects the GoogleMap that activity built: map type, polylines, polygons, markers and camera.
 * The @Before method leaves app, mapActivity and project set for every test. The helpers open the
 * services screen from the intent the map screen started, and keep its controller in services so a
 * test can recreate it. Expected positions come from utmToWgs84 in zone 35 and are compared within
 * E, and each action is followed by AppStart.settle() before the screen is read.
 */
package com.galmelor.pointer.lib.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelor.pointer.edu.AppStart;
import com.galmelor.pointer.edu.JobHost;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.edu.ui.MainActivity;
import com.galmelor.pointer.edu.ui.MapActivity;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.drawing.view.DrawingView;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.lib.ui.fragments.LocationMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

import app.bits.BitPacking;

import static com.galmelor.pointer.lib.projections.utm.UtmToLatLonTest.utmToWgs84;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The current track and the selected features on the Maps view, and its fill setting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapsTest {
    /**
     * Tolerance for every latitude and longitude comparison made through assertAt and the inline
     * checks below.
     */
    private static final double E = 1e-7; // degrees, about 1 cm
    private Application app;
    private MapActivity mapActivity;
    private ProjectBase project;
    /**
     * Controller of the last services screen opened by open(); the rotation test calls recreate()
     * on it to rebuild that same activity.
     */
    private ActivityController<MapServicesActivity> services;

    /** Yundola (origin 500000/4600000, zone 35) opened on the map, from the app's start. */
    @Before
    public void openYundola() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JobHost.bind(UtmLocationService.class);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();
        AdapterView<?> list = AppStart.find(start.getWindow().getDecorView(), AdapterView.class);
        // The loop has no upper bound, so the yundola row must be among the list's rendered
        // children for the search to end.
        int yundola = 0;
        while (!"yundola".contentEquals(AppStart.find(list.getChildAt(yundola), TextView.class).getText())) yundola++;
        list.performItemClick(list.getChildAt(yundola), yundola, list.getItemIdAtPosition(yundola));
        AppStart.settle();
        // The map screen is built from the intent MainActivity started on the click, read back
        // from the shadow, since nothing launches it here.
        mapActivity = Robolectric.buildActivity(MapActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        AppStart.settle();
        // The project the click opened, taken from the application object so tests can insert
        // track data and query its database.
        project = ((PointerApp) app).getProject();
    }

    /**
     * Expects a {latitude, longitude} pair, which is the order utmToWgs84 returns, and checks each
     * axis within E.
     */
    private static void assertAt(double[] expected, LatLng actual) {
        assertEquals(expected[0], actual.latitude, E);
        assertEquals(expected[1], actual.longitude, E);
    }

    /** A point as the location service records it: UTM integers and the fix's latitude/longitude. */
    private static TrackData fix(int north, int east, long time, String mark) {
        // utmToWgs84 takes easting before northing, while TrackData below takes north before east.
        double[] ll = utmToWgs84(east, north, 35);
        TrackData point = new TrackData(north, east, time, ll[0], ll[1]);
        // A null mark leaves the point unlabelled; in trackOnGoogleMaps only the labelled point is
        // expected back as a flag marker.
        point.setLabel(mark);
        return point;
    }

    /**
     * Fills a new MenuBuilder through onCreatePanelMenu so items can be found and passed to
     * onOptionsItemSelected; tests that later read an item's checked state keep the one instance.
     */
    private Menu menu(android.app.Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private MapServicesActivity open(Intent intent) throws Exception {
        services = Robolectric.buildActivity(MapServicesActivity.class, intent).setup();
        AppStart.settle();
        return services.get();
    }

    /**
     * Registers a package under the Maps app's name with the shadow package manager;
     * mapsAppMissingOffersInstall skips this call to get the install dialog instead of a started
     * screen.
     */
    private void installMapsApp() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
    }

    /** Selects polygon 1 (12а) of LESO_c and taps the panel's "show on Google Maps". */
    private void showSelectionOnGoogleMaps() throws Exception {
        // The item info panel is opened first; the show-on-Google-Maps button clicked at the end
        // is looked up on the map activity after the selection is set.
        mapActivity.onOptionsItemSelected(menu(mapActivity).findItem(R.id.itemMapItemInfo));
        AppStart.settle();
        DrawingView view = AppStart.find(mapActivity.getWindow().getDecorView(), DrawingView.class);
        // BitPacking.pack(layer, feature) forms a selection key; SearchTest expects the same
        // packing back from a search result.
        view.setSelectedKeys(new long[]{BitPacking.pack(1, 1)});
        AppStart.settle();
        // With the Maps package present this starts MapServicesActivity, and without it a dialog
        // is shown instead.
        mapActivity.findViewById(R.id.buttonSelectedFeaturesShowOnGoogleMaps).performClick();
    }

    /**
     * Shared setup for the selection tests: the Maps package is installed, the selection is sent,
     * and the services screen is built from the started intent.
     */
    private MapServicesActivity openSelection() throws Exception {
        installMapsApp();
        showSelectionOnGoogleMaps();
        return open(shadowOf(mapActivity).getNextStartedActivity());
    }

    /** The recorded track as polylines split at the break, the waypoint as a flag, camera on the first point. */
    @Test
    public void trackOnGoogleMaps() throws Exception {
        long now = System.currentTimeMillis();
        // The layer count before insertion is the id used for the new track: the -1 insert creates
        // it and the second insert and setTrackId target it.
        int track = project.getLayerCount();
        // first and mark are 10 m north and 20 m east apart; only mark carries a label.
        TrackData first = fix(4600000, 500000, now - 2000, null), mark = fix(4600010, 500020, now - 1000, "1");
        project.insertTrackData(-1, new ArrayDeque<>(Arrays.asList(first, mark)), true, true);
        TrackData last = fix(4600030, 500040, now + 1000, null);
        // last is appended to the same track with both flags false, and the assertions expect it
        // to open a second polyline after the one ending at mark.
        project.insertTrackData(track, new ArrayDeque<>(Arrays.asList(last)), false, false);
        // setTrackId points the map fragment at the new track before the menu item hands it to the
        // services screen.
        LocationMapFragment fragment = (LocationMapFragment) mapActivity.getSupportFragmentManager().findFragmentByTag("MapFragment");
        fragment.setTrackId(track);

        mapActivity.onOptionsItemSelected(menu(mapActivity).findItem(R.id.itemMapShowTrackOnGoogleMaps));
        GoogleMap map = open(shadowOf(mapActivity).getNextStartedActivity()).map;

        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        List<PolylineOptions> lines = map.getPolylines();
        // Two polylines: the first holds first and mark, and the second starts at last, so the
        // split falls between the two inserts.
        assertEquals(2, lines.size());
        assertEquals(2, lines.get(0).getPoints().size());
        assertAt(new double[]{mark.getLatitude(), mark.getLongitude()}, lines.get(0).getPoints().get(1));
        assertAt(new double[]{last.getLatitude(), last.getLongitude()}, lines.get(1).getPoints().get(0));
        // The single marker is mark's, titled with its label and drawn with the flag.png asset.
        MarkerOptions flag = map.getMarkers().get(0);
        assertEquals(1, map.getMarkers().size());
        assertEquals("1", flag.getTitle());
        assertEquals("flag.png", flag.getIcon().getAssetName());
        assertAt(new double[]{mark.getLatitude(), mark.getLongitude()}, flag.getPosition());
        // The camera centres on the track's first point at zoom 19.
        assertAt(new double[]{first.getLatitude(), first.getLongitude()}, map.getCameraPosition().target);
        assertEquals(19f, map.getCameraPosition().zoom, 0f);
    }

    /** The selected polygon, converted from the project's UTM, filled, with its ident marker; camera on the map view's bounds. */
    @Test
    public void selectedFeaturesOnGoogleMaps() throws Exception {
        MapServicesActivity activity = openSelection();
        GoogleMap map = activity.map;

        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(1, map.getPolygons().size());
        PolygonOptions polygon = map.getPolygons().get(0);
        // Four vertices; the first lies 250 m west and 150 m south of the origin 500000/4600000,
        // converted in zone 35.
        assertEquals(4, polygon.getPoints().size());
        assertAt(utmToWgs84(500000 - 250, 4600000 - 150, 35), polygon.getPoints().get(0));
        // The fill is 0x7F2E7D32, alpha 0x7F over 2E7D32; fillSettingChangesPolygons expects this
        // same value as the stroke once filling is off.
        assertEquals(0x7F2E7D32, polygon.getFillColor());
        assertEquals(1, map.getMarkers().size());
        // One ident marker at 499850/4599975, drawn from a bitmap rather than a named asset.
        assertAt(utmToWgs84(499850, 4599975, 35), map.getMarkers().get(0).getPosition());
        assertNotNull(map.getMarkers().get(0).getIcon().getBitmap());
        // The intent carries the map view's visible bounds as offsets in metres from the origin:
        // world[0], world[1] for the south-west corner and world[2], world[3] for the north-east
        // one.
        float[] world = activity.getIntent().getFloatArrayExtra("com.galmelor.pointer.center_to_location");
        double[] sw = utmToWgs84(500000 + world[0], 4600000 + world[1], 35), ne = utmToWgs84(500000 + world[2], 4600000 + world[3], 35);
        // The camera target is the midpoint of the corners in degrees; for example, corners at
        // 42.0/27.0 and 42.2/27.4 give 42.1/27.2.
        assertAt(new double[]{(sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2}, map.getCameraPosition().target);
    }

    /** Turning "fill polygons" off in the Maps settings redraws the selection unfilled on return. */
    @Test
    public void fillSettingChangesPolygons() throws Exception {
        MapServicesActivity activity = openSelection();
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.itemMapServicesSettings));
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        // The settings screen is built from the intent the services screen started, in the same
        // way the other screens are built here.
        MapServicesSettingsActivity settings = Robolectric.buildActivity(MapServicesSettingsActivity.class, settingsIntent).setup().get();
        AppStart.settle();
        ListView list = AppStart.find(settings.getFragmentManager().findFragmentById(android.R.id.content).getView(), ListView.class);
        // The first row of the preference list is the fill switch; after the click the stored
        // value must be false, although the default read here is true.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppStart.settle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_fill_polygons_on_google_map", true));
        // A cancelled result with no data is enough for the services screen to redraw from the
        // stored preference.
        shadowOf(activity).receiveResult(settingsIntent, android.app.Activity.RESULT_CANCELED, null);
        AppStart.settle();

        assertEquals(1, activity.map.getPolygons().size());
        // The one polygon is redrawn with fill 0 and keeps the former fill colour as its stroke.
        assertEquals(0, activity.map.getPolygons().get(0).getFillColor());
        assertEquals(0x7F2E7D32, activity.map.getPolygons().get(0).getStrokeColor());
    }

    /** Without the Maps app the selection is not shown: a dialog offers the install from the store, or says it cannot. */
    @Test
    public void mapsAppMissingOffersInstall() throws Exception {
        showSelectionOnGoogleMaps();
        // No Maps package is installed in this test, so the click starts nothing and the dialog
        // asserted below appears.
        assertNull(shadowOf(mapActivity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.google_maps_required), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.maps"), shadowOf(mapActivity).getNextStartedActivity().getData());
        assertEquals(app.getString(R.string.tap_again_to_show_selection_on_google_maps), ShadowToast.getTextOfLatestToast());

        // With checkActivities(true), Robolectric refuses to start intents that no installed
        // activity resolves, so the store intent now fails and the screen reports that it cannot
        // install.
        shadowOf(app).checkActivities(true); // no store app either
        showSelectionOnGoogleMaps();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.could_not_install_google_maps), ShadowToast.getTextOfLatestToast());
    }

    /** "Higher level" adds the selection's siblings (same otdel); with none it says so and turns itself off. */
    @Test
    public void higherLevelShowsSiblings() throws Exception {
        MapServicesActivity activity = openSelection();
        Menu menu = menu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.itemMapServicesShowHigherLevel));
        AppStart.settle();
        assertEquals(4, activity.map.getPolygons().size()); // 12а, 12б, 12в and the selected 12а on top
        double[] sibling = utmToWgs84(500000 + 160, 4600000, 35); // 12в's first vertex
        // Finds a polygon whose first vertex matches 12в's within E, a polygon that only the
        // higher-level option adds.
        assertTrue(activity.map.getPolygons().stream().anyMatch(p -> Math.abs(p.getPoints().get(0).latitude - sibling[0]) < E
                && Math.abs(p.getPoints().get(0).longitude - sibling[1]) < E));

        // Emptying PODOTDELI leaves the sibling lookup nothing to find when the option is turned
        // on again.
        project.getDatabase().execSQL("DELETE FROM PODOTDELI");
        activity.onOptionsItemSelected(menu.findItem(R.id.itemMapServicesShowHigherLevel)); // off
        AppStart.settle();
        // Turned on again with the table empty, the option shows a toast and leaves only the
        // selected polygon on the map.
        activity.onOptionsItemSelected(menu.findItem(R.id.itemMapServicesShowHigherLevel));
        AppStart.settle();
        assertEquals(app.getString(R.string.no_siblings_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.map.getPolygons().size());
    }

    /** My location asks for the location permission first and turns the map's layer on once granted; a rotation keeps it and the camera. */
    @Test
    public void myLocationAsksPermissionAndSurvivesRotation() throws Exception {
        MapServicesActivity activity = openSelection();
        Menu menu = menu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.itemMapMyLocation));
        // The request uses code 0, and the same code is passed back to onRequestPermissionsResult
        // below.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The layer stays off until the permission result arrives.
        assertFalse(activity.map.isMyLocationEnabled());

        // The permission is granted in the shadow before the result is delivered, so a check made
        // inside the callback finds it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.map.isMyLocationEnabled());
        // The item is read from the menu instance built before the request, which now shows it
        // checked.
        assertTrue(menu.findItem(R.id.itemMapMyLocation).isChecked());

        activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.5, 27.1), 12f)); // the user moves the map
        AppStart.settle();
        // recreate() destroys and rebuilds the activity as a rotation does; the new map must keep
        // the location layer, the one polygon, and the camera moved above.
        GoogleMap map = services.recreate().get().map;
        AppStart.settle();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(1, map.getPolygons().size());
        assertEquals(27.1, map.getCameraPosition().target.longitude, E);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
    }
}
