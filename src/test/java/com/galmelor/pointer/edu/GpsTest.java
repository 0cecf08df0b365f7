/*
 * Tests GPS control from the map menu, the start screen and the notification actions of the bound
 * location service. Fixes are fed through the host's location manager, and the map's status line
 * is read after each one. Each test starts on an already opened map. Between them the tests check
 * the request settings, the coordinate formats, the permission and location-settings prompts,
 * ending a recording, dropping mock fixes and the service's teardown.
 */
package com.galmelor.pointer.edu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GPS on/off from the map menu and the notification; fixes shown in the project's UTM zone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class GpsTest extends MapJobs {

    @Test
    public void gpsOnShowsFixesInProjectZoneAndNotificationTurnsItOff() throws Exception {
        // Interval and distance are stored as strings; the checks on the first GPS request below
        // show they reach the location request as 5000 ms and 10 m.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("location_update_interval", "5000").putString("location_update_distance", "10").commit();
        select(R.id.itemMapGps);

        assertTrue(service.isEnabled());
        LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(5000, request.getIntervalMillis());
        assertEquals(10f, request.getMinUpdateDistanceMeters(), 0f);
        assertEquals(app.getString(R.string.title_disable_gps), item(map, R.id.itemMapGps).getTitle().toString());
        // With GPS on, the notification offers switching it off plus both recording modes.
        assertEquals(Arrays.asList("GPS off", "Record track", "Record area"), actions());

        fix(41.5517, 27.0003);
        // Under the default format the status shows the UTM zone, northing and easting in whole
        // metres, then the fix's accuracy of 4.
        assertEquals("Zone 35T N: 4600003 E: 500025 m=4\n", status());
        // Format 1 switches the status to decimal degrees with eight decimals, and the next fix
        // shows it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_location_format", "1").commit();
        fix(41.5527, 27.0003);
        assertEquals("Zone 35T lat: 41.55270000 lon: 27.00030000 m=4\n", status());
        // Format 2 is degrees, minutes and seconds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_location_format", "2").commit();
        fix(41.99999, 27.0003);
        // 59.96 seconds round up and carry into the minutes and degrees
        assertEquals("Zone 35T lat: 42°00'00\" lon: 27°00'01\" m=4\n", status());

        tap(R.string.title_disable_gps);
        assertFalse(service.isEnabled());
        // Turning GPS off removes every listener, not just the GPS one.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // With GPS off, the only action left in the notification is turning it back on.
        assertEquals(Collections.singletonList("GPS on"), actions());
        assertEquals(app.getString(R.string.title_enable_gps), item(map, R.id.itemMapGps).getTitle().toString());
        tap(R.string.title_enable_gps);
        assertTrue(service.isEnabled());
        // Re-enabling registers the same two listeners that a first start does, as the next test
        // checks straight after the menu select.
        assertEquals(2, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    @Test
    public void destroyedServiceEndsItsLocationUpdatesAndThread() throws Exception {
        select(R.id.itemMapGps);
        assertEquals(2, shadowOf(locationManager).getLocationUpdateListeners().size());
        // as the system does once the stopped service is unbound
        service.onDestroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // locationThread is private, so it is read by reflection; the join is bounded so a thread
        // that does not stop fails the test rather than hanging it.
        Thread thread = ReflectionHelpers.getField(service, "locationThread");
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void gpsAsksForLocationPermissionFirst() throws Exception {
        // With fine location denied, selecting GPS leaves it off and asks for permission with
        // request code 0.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        select(R.id.itemMapGps);
        assertFalse(service.isEnabled());
        assertEquals(0, shadowOf(map).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivers the grant the way the system answers the request, and GPS then comes on without
        // another menu select.
        map.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(service.isEnabled());
        fix(41.5517, 27.0003);
        assertEquals("Zone 35T N: 4600003 E: 500025 m=4\n", status());
    }

    @Test
    public void startScreenKeepsNotificationGpsOnInFullVersion() throws Exception {
        // The map is paused and stopped and the start screen brought back, so the tap is checked
        // while the start screen is in front.
        mapScreen.pause().stop();
        startScreen.restart().resume();
        AppStart.settle();
        tap(R.string.title_enable_gps);
        // From there, this edition leaves GPS off and shows only the full-version toast.
        assertFalse(service.isEnabled());
        assertEquals(app.getString(R.string.available_only_in_full_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsOffWhileRecordingEndsTrackAfterConfirmation() throws Exception {
        select(R.id.itemMapGps);
        fix(LAT, LON);
        select(R.id.itemMapStartRecordTrack);
        int track = service.getLayerId();
        fix(LAT + 0.001, LON);
        select(R.id.itemMapGps);
        // Turning GPS off while recording asks first; until the dialog is confirmed the track
        // keeps recording.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(service.isRecordingTrack());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertFalse(service.isRecordingTrack());
        assertFalse(service.isEnabled());
        // Two rows were stored, and the confirmation ended both the recording and GPS.
        assertEquals(2, rows(track).size());
    }

    @Test
    public void mockFixesAreDroppedUntilRealOnesOutweighThem() throws Exception {
        select(R.id.itemMapGps);
        // The mock flag marks the next three fixes as mock locations in the fix helper.
        mock = true;
        for (int i = 0; i < 3; i++) fix(LAT + i * 0.001, LON);
        mock = false;
        assertEquals(app.getString(R.string.mock_location_unreliable), ShadowToast.getTextOfLatestToast());
        fix(LAT + 0.003, LON);
        fix(LAT + 0.004, LON);
        // Two real fixes after three mock ones still leave the service with no latest point.
        assertNull(service.getLatestPoint());
        fix(41.5517, 27.0003);
        // The third real fix is accepted and shown in UTM.
        assertEquals("Zone 35T N: 4600003 E: 500025 m=4\n", status());
    }

    @Test
    public void gpsOnWithLocationOffOffersLocationSettings() throws Exception {
        // With location switched off on the device, GPS on shows a question instead of starting.
        shadowOf(locationManager).setLocationEnabled(false);
        select(R.id.itemMapGps);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.location_disabled_question), shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // Confirming opens the system's location source settings from the map screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
    }
}
