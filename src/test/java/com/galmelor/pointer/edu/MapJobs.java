package com.galmelor.pointer.edu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galmelor.pointer.edu.ui.MainActivity;
import com.galmelor.pointer.edu.ui.MapActivity;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.services.UtmLocationService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared start of the location and track job tests: the app starts from its launcher intent with
 * the location service bound, the first listed project opens on the map. Fixes go to the host's
 * location manager; notification actions are delivered to the service as the system would.
 */
abstract class MapJobs {
    // Near the projects' origin (zone 35, rx 500000, ry 4600000).
    static final double LAT = 41.5517, LON = 27.0;

    Application app;
    UtmLocationService service;
    ActivityController<MainActivity> startScreen;
    ActivityController<MapActivity> mapScreen;
    MainActivity start;
    MapActivity map;
    LocationManager locationManager;
    long time = 1700000000000L;
    boolean mock = false;

    @Before
    public void openMap() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location on in high-accuracy mode: both providers enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        service = JobHost.bind(UtmLocationService.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startScreen = Robolectric.buildActivity(MainActivity.class, launch).setup();
        start = startScreen.get();
        AppStart.settle();
        AdapterView<?> list = AppStart.find(start.getWindow().getDecorView(), AdapterView.class);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppStart.settle();
        startScreen.pause().stop();
        mapScreen = Robolectric.buildActivity(MapActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        map = mapScreen.get();
        AppStart.settle();
    }

    /** The options menu as the action bar shows it now (activity and fragment items). */
    MenuItem item(Activity activity, int id) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(id);
    }

    void select(int id) throws Exception {
        map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(map, id));
        AppStart.settle();
    }

    /** One fix from the GPS provider, ten seconds after the previous one. */
    void fix(double lat, double lon) {
        time += 10000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(4);
        location.setTime(time);
        location.setMock(mock);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + time * 1000000L);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's foreground notification as shown now. */
    Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(10001);
    }

    List<String> actions() {
        List<String> titles = new ArrayList<>();
        Notification.Action[] actions = notification().actions;
        if (actions != null) for (Notification.Action action : actions) titles.add(action.title.toString());
        return titles;
    }

    /** Taps a notification action: its intent reaches the running service. */
    void tap(int titleId) throws Exception {
        String title = app.getString(titleId);
        for (Notification.Action action : notification().actions) {
            if (title.contentEquals(action.title)) {
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                service.onStartCommand(intent, 0, 1);
                AppStart.settle();
                return;
            }
        }
        throw new AssertionError("no action " + title + " in " + actions());
    }

    String status() {
        Object fragment = map.getSupportFragmentManager().findFragmentByTag("MapFragment");
        return ((TextView) ReflectionHelpers.getField(fragment, "statusText")).getText().toString();
    }

    ProjectBase project() {
        return service.getProject();
    }

    /** Rows of a track: northing, easting, mark (null coordinates for a break). */
    List<String> rows(int track) {
        List<String> rows = new ArrayList<>();
        Cursor c = project().getWritableDatabase2().rawQuery(
                "SELECT northing, easting, mark FROM _track_data WHERE track = ? ORDER BY _id", new String[]{Integer.toString(track)});
        while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        c.close();
        return rows;
    }

    /** Runs the IntentService a screen started, as the system would. */
    <T> T runStartedService(Class<T> type) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                android.app.Service service = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().get();
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
                service.onDestroy();
                AppStart.settle();
                return type.cast(service);
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }
}
