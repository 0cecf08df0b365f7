/*
 * Robolectric tests, in native graphics mode, of starting the app and installing its built-in
 * projects. They check the application type, the project factory, crash reporting, the foreground
 * location service, and the install results, files and preferences. Before each test, a local
 * receiver records the result flag of every end_install broadcast in installResults, so tests can
 * count install runs and their outcomes. launch() binds the location service, starts MainActivity
 * from the launch intent and settles queued work. The list helpers read the recent-projects list
 * back, and one test follows an opened project onto MapActivity to check its layers.
 */
package com.galmelor.pointer.edu;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galmelor.pointer.edu.builtin.BuiltInProjects;
import com.galmelor.pointer.edu.builtin.BuiltInProjectsFactory;
import com.galmelor.pointer.edu.ui.MainActivity;
import com.galmelor.pointer.edu.ui.MapActivity;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.cache.bitmap.PixelBlock;
import com.galmelor.pointer.lib.drawing.view.DrawingView;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.services.UtmLocationService;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cache.AttributeCache.AttributeType;
import cache.AttributeCacheInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and location service, the install of the built-in projects, a project opened on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private Application app;
    private UtmLocationService service;
    /**
     * One entry per end_install broadcast, in arrival order; a broadcast without the result extra
     * counts as false.
     */
    private final List<Boolean> installResults = new ArrayList<>();

    /**
     * The receiver is registered before any launch, so broadcasts sent while MainActivity starts
     * are caught.
     */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                installResults.add(intent.getBooleanExtra("result", false));
            }
        }, new IntentFilter("com.galmelor.pointer.end_install"));
    }

    /** The launcher opens the start screen; its enqueued work runs as the system would. */
    private MainActivity launch() throws Exception {
        // Binding here, before the activity is built, gives each test the service instance whose
        // foreground notification it checks.
        service = JobHost.bind(UtmLocationService.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppStart.settle();
        return activity;
    }

    private static ListFragment projects(MainActivity activity) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRecentProjects);
    }

    private static ListAdapter projectList(MainActivity activity) {
        return projects(activity).getListAdapter();
    }

    private static List<String> listedNames(MainActivity activity) {
        ListAdapter adapter = projectList(activity);
        List<String> names = new ArrayList<>();
        // Column 1 of each cursor row is read as the project name shown in the list.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Cursor) adapter.getItem(i)).getString(1));
        return names;
    }

    /**
     * Each layer becomes its name and count joined by a space, in the view's layer order.
     */
    private static List<String> layerLines(DrawingView view) {
        List<String> lines = new ArrayList<>();
        for (BaseLayer layer : view.getLayers()) lines.add(layer.getName() + " " + layer.getCount());
        return lines;
    }

    /**
     * After launch the application is the Pointer subclass, the factory serves built-in projects,
     * ACRA is initialised, and both notification channels exist.
     */
    @Test
    public void appStartsWithForegroundLocationService() throws Exception {
        launch();
        assertTrue(app instanceof Pointer);
        assertTrue(ProjectFactoryHolder.getFactory() instanceof BuiltInProjectsFactory);
        assertTrue(ACRA.isInitialised());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("foreground"));
        assertNotNull(notifications.getNotificationChannel("default"));

        // The service was started and runs in the foreground with notification id 10001 on the
        // foreground channel; its text asks the user to select an active project.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UtmLocationService.class.getName(), started.getComponent().getClassName());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(10001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("foreground", notification.getChannelId());
        assertEquals(app.getString(R.string.select_active_project), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Launch writes the default interval "1000" and distance "3" as strings into the default
        // preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("1000", prefs.getString("location_update_interval", null));
        assertEquals("3", prefs.getString("location_update_distance", null));
    }

    @Test
    public void firstStartInstallsBothBuiltInProjects() throws Exception {
        MainActivity activity = launch();
        // Exactly one install run, and it succeeded.
        assertEquals(Arrays.asList(true), installResults);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each built-in project gets its two database files and the four LESO layer files under
        // its own directory in the app's files dir.
        for (String name : BuiltInProjects.projectNames) {
            for (String file : new String[]{name + ".db", name + "_data.db", "LESO_c/LESO_c.cd", "LESO_l/LESO_l.ca", "LESO_s/LESO_s.ci", "LESO_t/LESO_t.ct"}) {
                assertTrue(name + "/" + file, new File(app.getFilesDir(), name + "/" + file).isFile());
            }
        }
        // Each project's update flag is set once its install is done.
        assertTrue(prefs.getBoolean("1.update.1.installed", false));
        assertTrue(prefs.getBoolean("2.update.1.installed", false));
        // Neither was opened yet: they count as accessed at the same moment and keep the id order.
        assertEquals(Arrays.asList("yundola", "barziya"), listedNames(activity));
    }

    /** The package of another project does not match yundola's digest: nothing is installed and nothing listed. */
    @Test
    public void packageWithOtherBytesIsRefused() throws Exception {
        // Putting barziya in the first slot makes the install check another package's bytes
        // against yundola's digest. The finally restores the static array, so later tests see the
        // real name even if launch throws.
        BuiltInProjects.projectNames[0] = "barziya";
        MainActivity activity;
        try {
            activity = launch();
        } finally {
            BuiltInProjects.projectNames[0] = "yundola";
        }
        // One install run, and it failed. The barziya directory exists but is empty (list() would
        // return null if it were missing), no update flag is written, and no project is listed.
        assertEquals(Arrays.asList(false), installResults);
        assertEquals(0, new File(app.getFilesDir(), "barziya").list().length);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("1.update.1.installed"));
        assertEquals(0, projectList(activity).getCount());
    }

    /**
     * The per-project preferences named yundola hold the layer order, a colour per layer and the
     * zone. rx is a double stored as its long bits, which decode here to 500000.0.
     */
    @Test
    public void installStoresLayerOrderZoneAndRewritesTextLabels() throws Exception {
        launch();
        SharedPreferences yundola = app.getSharedPreferences("yundola", Context.MODE_PRIVATE);
        assertEquals("4,3,2,1", yundola.getString("order", null));
        assertEquals(0x7F2E7D32, yundola.getInt("LESO_c.color", 0));
        assertEquals("35T", yundola.getString("cs_zone", null));
        assertEquals(500000.0, Double.longBitsToDouble(yundola.getLong("rx", 0)), 0);
        String dir = app.getFilesDir() + "/yundola/";
        // AttributeCacheInfo reads the type stored in each layer's cache: LESO_t comes out as
        // TEXTLABEL and LESO_s as SYMBOL.
        assertEquals(AttributeType.TEXTLABEL, new AttributeCacheInfo(dir + "LESO_t/LESO_t").getType());
        assertEquals(AttributeType.SYMBOL, new AttributeCacheInfo(dir + "LESO_s/LESO_s").getType());
    }

    @Test
    public void secondStartDoesNotInstallAgain() throws Exception {
        launch();
        // A new process: the process-wide project store is built again from the preferences.
        ReflectionHelpers.setStaticField(BuiltInProjects.class, "instance", null);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // runPending returning 0 shows that the second start queued no job. installResults still
        // holds only the first launch's true, and both projects are listed.
        assertEquals(0, JobHost.runPending());
        AppStart.settle();
        assertEquals(Arrays.asList(true), installResults);
        assertEquals(2, listedNames(again).size());
    }

    @Test
    public void openingProjectShowsItsLayersOnTheMap() throws Exception {
        MainActivity activity = launch();
        ListView list = projects(activity).getListView();
        // Clicking the first row makes project 1 active and starts MapActivity, which is then
        // built from that recorded intent.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppStart.settle();
        assertEquals(1, ((PointerApp) app).getProject().getProjectId());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        AppStart.settle();
        DrawingView view = (DrawingView) map.findViewById(R.id.drawingView);
        // Layers in drawing order, each with its record count.
        assertEquals(Arrays.asList("LESO_c 3", "LESO_l 2", "LESO_s 3", "LESO_t 4"), layerLines(view));
        // the polygon layer's labels come with the package: one for each polygon
        for (int polygon = 1; polygon <= 3; polygon++) assertNotNull(view.getLayers().get(0).readRecord(polygon));
        // Attribute record 4 of the fourth layer is a PixelBlock of kind 6 that renders to a
        // bitmap of nonzero width.
        PixelBlock label = (PixelBlock) view.getLayers().get(3).readAttributes(4);
        assertEquals(6, label.getKind());
        assertTrue(label.createBitmap().getWidth() > 0);
    }
}
