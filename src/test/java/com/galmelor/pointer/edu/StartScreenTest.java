/*
 * Robolectric tests of the start screen as launched from the package's launch intent, with
 * UtmLocationService bound through JobHost before MainActivity is built. start() clears the
 * recorded activity starts, so later getNextStartedActivity checks see only what a test's own
 * clicks launch. Row clicks go through list() and click(), and serviceAction() follows each click
 * with AppStart.settle() so queued work finishes before the asserts. The tests cover the
 * full-version-only buttons, each service action row, the location settings screen and the values
 * it stores, and Back with and without a recording track.
 */
package com.galmelor.pointer.edu;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelor.pointer.edu.ui.MainActivity;
import com.galmelor.pointer.edu.ui.SettingsActivity;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.projections.utm.UtmZone;
import com.galmelor.pointer.lib.services.UtmLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen's buttons, service actions, settings and Back, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class StartScreenTest {
    private Application app;
    /**
     * The bound service instance; backWhileRecordingAsksFirst drives it directly to enable
     * location and start a track.
     */
    private UtmLocationService service;
    private MainActivity main;

    /**
     * Binds the service first, then sets up MainActivity from the launch intent and settles its
     * queued work. Last, it clears the started-activity queue so that activities launched during
     * startup cannot satisfy later checks.
     */
    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = JobHost.bind(UtmLocationService.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppStart.settle();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Returns the ListView of the ListFragment with the given id; a fragment of another type
     * throws ClassCastException, and a missing one throws NullPointerException.
     */
    private ListView list(int fragmentId) {
        return ((ListFragment) main.getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
    }

    private static void click(ListView list, int row) {
        // Builds a fresh row view from the adapter instead of using getChildAt, so a row that is
        // not laid out yet can still be clicked; the item id comes from the list.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
    }

    private void serviceAction(int row) throws Exception {
        click(list(R.id.fragmentServiceActions), row);
        AppStart.settle();
    }

    /**
     * Each of the five buttons must handle the click (performClick returns true) and show the
     * full-version toast. The toast is reset per button so each one is checked on its own toast,
     * and no activity is started by any of them.
     */
    @Test
    public void startButtonsAreAvailableOnlyInFullVersion() {
        for (int id : new int[]{R.id.buttonStartOpen, R.id.buttonStartCreate, R.id.buttonStartImportZem,
                R.id.buttonStartRemote, R.id.buttonStartLibrary}) {
            ShadowToast.reset();
            assertTrue(main.findViewById(id).performClick());
            assertEquals(app.getString(R.string.available_only_in_full_version), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The label on each row's name TextView is compared with the service_actions array. Row 2 is
     * the exception, and its expected label is swapped as noted below.
     */
    @Test
    public void serviceActionsDoWhatTheirLabelsSay() throws Exception {
        ListView actions = list(R.id.fragmentServiceActions);
        String[] shown = new String[actions.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((TextView) actions.getAdapter().getView(i, null, actions).findViewById(R.id.textViewServiceActionName)).getText().toString();
        }
        String[] labels = app.getResources().getStringArray(R.array.service_actions);
        labels[2] = app.getString(R.string.title_updates_no);   // the store row, while no update is known
        assertArrayEquals(labels, shown);

        // Row 0 shows the activation toast, row 1 starts SettingsActivity, row 2 opens a market
        // details page for this package, and row 3 opens the help address.
        serviceAction(0);
        assertEquals(app.getString(R.string.activation_message), ShadowToast.getTextOfLatestToast());
        serviceAction(1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        serviceAction(2);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.galmelor.pointer.edu"), rate.getData());
        serviceAction(3);
        assertEquals(Uri.parse("http://app.example/help"), shadowOf(app).getNextStartedActivity().getData());

        // Row 4 shows the dialog tagged "about", with version 1.0 and the registered-to line built
        // from the ltu string.
        serviceAction(4);
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("about");
        assertTrue(about.getDialog().isShowing());
        assertEquals("1.0", text(about.getView().findViewById(R.id.textViewAboutVersion)));
        // app_name ends in "Educational": the edu licence instead of an account.
        assertEquals("Registered to: " + app.getString(R.string.ltu), text(about.getView().findViewById(R.id.textViewAboutRegisteredTo)));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStore() throws Exception {
        // checkActivities(true) makes startActivity fail for any intent that nothing resolves.
        // Only the web intent gets a resolver here, so the market intent cannot start, and row 2
        // must fall back to the web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galmelor.pointer.edu"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        serviceAction(2);
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /**
     * Opens settings through service row 1, builds SettingsActivity from the recorded intent, and
     * expects exactly two headers, General then Location.
     */
    @Test
    public void settingsShowAndStoreTheLocationUpdateIntervalAndDistance() throws Exception {
        serviceAction(1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListAdapter headers = settings.getListAdapter();
        assertEquals(2, headers.getCount());
        assertEquals("General", ((PreferenceActivity.Header) headers.getItem(0)).getTitle(settings.getResources()));
        PreferenceActivity.Header location = (PreferenceActivity.Header) headers.getItem(1);
        assertEquals("Location", location.getTitle(settings.getResources()));

        // onHeaderClick shows the Location screen in the framework fragment manager, where it is
        // read as fragment 0 after settling.
        settings.onHeaderClick(location, 1);
        AppStart.settle();
        PreferenceFragment gps = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ListPreference interval = (ListPreference) gps.findPreference("location_update_interval");
        ListPreference distance = (ListPreference) gps.findPreference("location_update_distance");
        // The default summaries, 1 second and 3 m, match the stored defaults "1000" and "3" that
        // StartTest checks after launch.
        assertEquals("1 second", interval.getSummary());
        assertEquals("3 m", distance.getSummary());

        // Picking 5000 and 10 goes through the change listener. The summaries, the stored string
        // and both PointerApp getters all follow, and getScale returns the chosen distance, 10.
        choose(interval, "5000");
        choose(distance, "10");
        assertEquals("5 seconds", interval.getSummary());
        assertEquals("10 m", distance.getSummary());
        assertEquals("5000", PreferenceManager.getDefaultSharedPreferences(app).getString("location_update_interval", null));
        PointerApp pointer = (PointerApp) app;
        assertEquals(5000, pointer.getLocationUpdateInterval());
        assertEquals(10f, pointer.getScale(), 0f);

        // The general screen opens too.
        settings.onHeaderClick((PreferenceActivity.Header) headers.getItem(0), 0);
        AppStart.settle();
        assertTrue(((PreferenceFragment) settings.getFragmentManager().getFragments().get(0))
                .findPreference("key_transfer_files_only_over_wifi") != null);
    }

    /** What a ListPreference does when the user picks an entry. */
    private static void choose(ListPreference preference, String value) {
        // Calls the preference's own listener as the framework would and stores the value only
        // when it returns true; with no listener set, this line throws NullPointerException.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    /**
     * Strings that do not parse as numbers, "5 s" and "far", make the getters return the defaults,
     * 1000 and 3; commit() writes them synchronously before the reads.
     */
    @Test
    public void badLocationSettingsFallBackToTheDefaults() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("location_update_interval", "5 s").putString("location_update_distance", "far").commit();
        PointerApp pointer = (PointerApp) app;
        assertEquals(1000, pointer.getLocationUpdateInterval());
        assertEquals(3f, pointer.getScale(), 0f);
    }

    /**
     * A class name in EXTRA_SHOW_FRAGMENT that the activity does not accept makes setup throw
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void settingsRefuseAForeignFragment() {
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "android.preference.PreferenceFragment$Other");
        Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /**
     * With no track recording, Back stops UtmLocationService at once and finishes the activity
     * without asking.
     */
    @Test
    public void backStopsTheLocationServiceWhenNothingRecords() {
        main.onBackPressed();
        assertEquals(UtmLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Opens the first recent project, then, on the bound service, enables location in that
     * project's zone and starts recording a track.
     */
    @Test
    public void backWhileRecordingAsksFirst() throws Exception {
        click(list(R.id.fragmentRecentProjects), 0);
        AppStart.settle();
        // As from the map: GPS on, then record.
        ProjectBase project = ((PointerApp) app).getProject();
        service.enable(new UtmZone(project.getZone()), null);
        service.startTrack(project);

        // Back while recording shows a confirmation that names the project. The negative button
        // keeps recording, leaves the activity open and stops no service.
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.this_will_end_track_recording_for_project, project.getName()),
                text(ask.findViewById(android.R.id.message)));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.settle();
        assertTrue(service.isRecordingTrack());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());

        // The second Back is confirmed: recording ends, the service stops itself through stopSelf,
        // and the activity finishes.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertFalse(service.isRecordingTrack());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(main.isFinishing());
    }

    /**
     * Reads a view's text as a String; the view must be a TextView.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
