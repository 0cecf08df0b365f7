/*
 * Runs the map screen as a user would: open builds the app's start screen once, clicks the
 * project's row, and builds MapActivity from the intent that click started. The helpers reach the
 * DrawingView and its renderer inside the "MapFragment" fragment, partly by reflection on private
 * members, and turn world points into screen pixels for touches. Each test drives menus, touches,
 * simulated GPS fixes or the settings screen, then checks the selection, layer order, colours,
 * viewport or preferences that result. AppStart.settle follows each action before anything is
 * read.
 */
package com.galmelor.pointer.edu.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SeekBarPreference;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.galmelor.pointer.edu.AppStart;
import com.galmelor.pointer.edu.JobHost;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer;
import com.galmelor.pointer.lib.drawing.view.DrawingView;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.lib.ui.MapSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowZoomButtonsController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.query.model.Queries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen's jobs on the built-in project "yundola", reached through the start screen, the
 * map's menus and touches on the DrawingView. World coordinates are metres from the project
 * origin (500000, 4600000); the polygons of LESO_c are 12а (id 1, 5.0 ha), 12б (id 2, 3.0 ha)
 * and 12в (id 3, 0.6 ha).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, MapScreenTest.ZoomButtonsHost.class})
public class MapScreenTest {
    /** The host's zoom buttons keep no owner view (Robolectric skips the real constructor). */
    @Implements(ZoomButtonsController.class)
    public static class ZoomButtonsHost extends ShadowZoomButtonsController {
        /**
         * With an empty body, showing the zoom controls does nothing here, so turning
         * key_show_zoom on in the settings test never reaches the owner view the controller lacks.
         */
        @Implementation
        public void setVisible(boolean visible) {
        }
    }

    // Null until the first open; later opens in the same test reuse this start screen and only
    // pick the project again.
    private MainActivity start;
    private ActivityController<MapActivity> mapController;
    private MapActivity map;

    /** Starts the app (once) and opens the named project from the start screen's list. */
    private void open(String name) throws Exception {
        if (start == null) {
            // Bound once, before the start screen is first built.
            JobHost.bind(UtmLocationService.class);
            start = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppStart.settle();
        }
        // Every visible row holding a TextView with exactly this text is clicked, so the name
        // should be unique in the list.
        AdapterView<?> list = AppStart.find(start.getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), name)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        AppStart.settle();
        // Robolectric records the started intent instead of launching it, so the map activity is
        // built here from that intent.
        mapController = Robolectric.buildActivity(MapActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        map = mapController.get();
        AppStart.settle();
        // The renderer needs the view size before any touch or centring is checked.
        resize();
    }

    /** The GL thread does not run here: the renderer gets the view's size as onSurfaceChanged would. */
    private void resize() throws Exception {
        // resize is private; calling it with the laid-out width and height takes the place of
        // onSurfaceChanged.
        Method resize = DrawingRenderer.class.getDeclaredMethod("resize", int.class, int.class);
        resize.setAccessible(true);
        resize.invoke(renderer(), view().getWidth(), view().getHeight());
        AppStart.settle();
    }

    private static boolean hasText(View v, String text) {
        // contentEquals compares by characters, so styled text matches too; the search goes
        // depth-first through child groups.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The options menu as the action bar builds it; its items reach the activity and fragments. */
    private MenuBuilder menu() throws Exception {
        return AppStart.optionsMenu(map);
    }

    // Flags 0 asks for plain activation; settling afterwards lets the item's handlers finish
    // before the result is checked.
    private static boolean click(MenuBuilder menu, MenuItem item) throws Exception {
        boolean done = menu.performItemAction(item, 0);
        AppStart.settle();
        return done;
    }

    private static boolean click(MenuBuilder menu, int id) throws Exception {
        return click(menu, menu.findItem(id));
    }

    private DrawingView view() {
        return (DrawingView) map.getSupportFragmentManager().findFragmentByTag("MapFragment").getView()
                .findViewById(R.id.drawingView);
    }

    // Read by reflection on every call, so a view replaced after the layers screen yields its own
    // renderer.
    private DrawingRenderer renderer() throws Exception {
        Field field = DrawingView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (DrawingRenderer) field.get(view());
    }

    /** A finger down at the screen point over world (x, y) and up dx pixels further right. */
    private void touch(float x, float y, float dx) throws Exception {
        // The size is pushed again first, so the world view used below matches the current layout.
        resize();
        DrawingView view = view();
        // From the formulas below, world holds left, bottom, right, top: x maps linearly from left
        // to right, and y is flipped because screen y grows downward. With left -500, right 500
        // and a 1000 px wide view, x = -60 gives px = 440.
        float[] world = view.getWorldView();
        float px = (x - world[0]) / (world[2] - world[0]) * view.getWidth();
        float py = (world[3] - y) / (world[3] - world[1]) * view.getHeight();
        long t = SystemClock.uptimeMillis();
        // Down and up share one down time; the up comes 100 ms later and dx pixels to the right,
        // so dx 0 is a tap, while larger values test the click threshold or pan.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, px + dx, py, 0));
        AppStart.settle();
    }

    private List<Long> selection() {
        List<Long> keys = new ArrayList<>();
        // Keys are compared with key(layer, feature), which packs them with the same packKey.
        for (DrawingView.Selection s : view().getSelection()) keys.add(s.getKey());
        return keys;
    }

    private static List<Long> keys(long... keys) {
        List<Long> list = new ArrayList<>();
        for (long key : keys) list.add(key);
        return list;
    }

    private static long key(int layer, int feature) {
        return DrawingRenderer.packKey(layer, feature);
    }

    private ListView list(String tag) {
        return ((ListFragment) map.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
    }

    // Only laid-out children are searched; a missing row fails the test at once.
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // getType values, taken by these tests as layer ids, in the order the view draws them, bottom
    // first.
    private List<Integer> mapLayers() {
        List<Integer> ids = new ArrayList<>();
        for (BaseLayer layer : view().getLayers()) ids.add(layer.getType());
        return ids;
    }

    // Per-project settings live in a preferences file named after the project.
    private SharedPreferences projectPrefs() {
        return map.getSharedPreferences("yundola", Context.MODE_PRIVATE);
    }

    @Test
    public void layersCheckboxHidesALayerAndArrowsReorderThemBothKept() throws Exception {
        open("yundola");
        click(menu(), R.id.itemMapLayers);
        ListView layers = list("LayersFragment");
        // The list runs from the top of the drawing (LESO_t) down to the polygons (LESO_c).
        row(layers, "LESO_c").findViewById(R.id.checkBoxLayerItemVisible).performClick();
        // The down arrow on LESO_t's row moves it one place down, so LESO_s becomes the first row.
        row(layers, "LESO_t").findViewById(R.id.imageButtonLayerItemBellow).performClick();
        AppStart.settle();
        assertEquals("LESO_s", text(list("LayersFragment").getChildAt(0), R.id.textViewLayerItemName));

        // Layer properties only shows the not-available toast here.
        click(menu(), R.id.itemLayerProperties);
        assertEquals(map.getString(R.string.not_available_in_this_version), ShadowToast.getTextOfLatestToast());

        // Going back to the map applies the hidden layer and the new order.
        map.onSupportNavigateUp();
        AppStart.settle();
        // Drawn bottom to top: the polygons are gone, LESO_t now lies under LESO_s.
        assertEquals(Arrays.asList(2, 4, 3), mapLayers());
        // Visibility is stored per layer id.
        assertFalse(projectPrefs().getBoolean("1.visible", true));
        // order lists ids from the top of the list down; read backwards and without the hidden 1,
        // it gives the drawn 2, 4, 3.
        assertEquals("3,4,2,1", projectPrefs().getString("order", null));
    }

    @Test
    public void dataTablesListTheProjectTablesAndLeadBackToLayers() throws Exception {
        open("yundola");
        click(menu(), R.id.itemMapLayers);
        click(menu(), R.id.itemLayerData);
        ListView tables = list("TableListFragment");
        // yundola has six tables; the first is LESO_c_data, shown with the second is_present
        // state.
        assertEquals(6, tables.getAdapter().getCount());
        View first = tables.getAdapter().getView(0, null, tables);
        assertEquals("LESO_c_data", text(first, R.id.textViewTableName));
        assertEquals(map.getResources().getStringArray(R.array.is_present)[1], text(first, R.id.textViewTableState));
        assertEquals(map.getString(R.string.title_activity_tables, "yundola"), map.getTitle().toString());

        // Going from tables back to layers adds the layers fragment again, with all 4 layers.
        click(menu(), R.id.itemTablesShowLayers);
        FragmentManager fm = map.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("LayersFragment").isAdded());
        assertEquals(4, list("LayersFragment").getAdapter().getCount());
    }

    @Test
    public void tapSelectsAPolygonAndThePanelListsIt() throws Exception {
        open("yundola");
        MenuBuilder menu = menu();
        View panel = map.findViewById(R.id.frameSelectedFeaturesContainer);
        // Item info shows the selected-features panel.
        assertTrue(click(menu, R.id.itemMapItemInfo));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // World (-60, -10) lies inside 12а, so a tap there selects layer 1, feature 1.
        touch(-60, -10, 0);
        assertEquals(keys(key(1, 1)), selection());
        ListView rows = list("SelectedFeatures");
        assertEquals("12а", text(rows.getChildAt(0), R.id.textViewFeatureInfoIdLabel));
        // The value column shows the area after a slash.
        assertEquals("/5.0", text(rows.getChildAt(0), R.id.textViewFeatureInfoIdValue));

        // Single selection: the next tap replaces the selected polygon.
        touch(50, -75, 0);
        assertEquals(keys(key(1, 2)), selection());
        assertEquals("12б", text(list("SelectedFeatures").getChildAt(0), R.id.textViewFeatureInfoIdLabel));

        // Clearing leaves the list empty, so its empty view shows.
        assertTrue(click(menu, R.id.itemMapClearSelection));
        assertTrue(selection().isEmpty());
        assertEquals(View.VISIBLE, list("SelectedFeatures").getEmptyView().getVisibility());

        // The item toggles: off hides the panel, on shows it again, and that last state is saved
        // when the map stops.
        assertTrue(click(menu, R.id.itemMapItemInfo));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(click(menu, R.id.itemMapItemInfo));
        mapController.pause().stop();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("selected_features_list_visible", false));
    }

    @Test
    public void panelListsTheSelectionAgainAfterTheLayersScreen() throws Exception {
        open("yundola");
        click(menu(), R.id.itemMapItemInfo);
        touch(-60, -10, 0);
        // Leaving for the layers screen and coming back must keep both the selection and the
        // panel's list.
        click(menu(), R.id.itemMapLayers);
        map.onSupportNavigateUp();
        AppStart.settle();
        // The map view is a new one; the selection comes back once its layers are loaded.
        assertEquals(keys(key(1, 1)), selection());
        assertEquals("12а", text(list("SelectedFeatures").getChildAt(0), R.id.textViewFeatureInfoIdLabel));
    }

    @Test
    public void thematicMapRecoloursPolygonsByTheQueryRanges() throws Exception {
        open("yundola");
        MenuBuilder menu = menu();
        SubMenu thematic = menu.findItem(R.id.itemMapThematic).getSubMenu();
        MenuItem area = null;
        for (int i = 0; i < thematic.size(); i++) {
            // The thematic item is found by the name of query 1, not by a fixed menu id.
            if (Queries.getInstance().getName(1).contentEquals(thematic.getItem(i).getTitle())) area = thematic.getItem(i);
        }
        assertNotNull(area);
        assertTrue(click(menu, area));
        // Index 0 is the bottom layer, the polygons.
        BaseLayer polygons = view().getLayers().get(0);
        // queries.xml ranges: over 5 ha FF43A2CA, 1 - 5 ha FFA8DDB5, under 1 ha FFE0F3DB.
        assertArrayEquals(argb(0xFF43A2CA), fill(polygons, 1), 1e-6f);
        assertArrayEquals(argb(0xFFA8DDB5), fill(polygons, 2), 1e-6f);
        assertArrayEquals(argb(0xFFE0F3DB), fill(polygons, 3), 1e-6f);

        // With no thematic map, the fill is the layer's own colour again.
        assertTrue(click(menu, R.id.itemMapThematicNone));
        assertArrayEquals(view().getLayers().get(0).getColor(), fill(view().getLayers().get(0), 2), 1e-6f);
    }

    // Turns an ARGB int into RGBA floats from 0 to 1, the order fillColor returns them in; >>> 24
    // keeps alpha unsigned. 0xFF43A2CA gives 67/255, 162/255, 202/255 and 1.
    private static float[] argb(int c) {
        return new float[]{((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f, (c & 0xff) / 255f, (c >>> 24) / 255f};
    }

    private float[] fill(BaseLayer layer, int id) throws Exception {
        // fillColor is private and is called by reflection on the current renderer.
        Method fill = DrawingRenderer.class.getDeclaredMethod("fillColor", BaseLayer.class, int.class);
        fill.setAccessible(true);
        return (float[]) fill.invoke(renderer(), layer, id);
    }

    private void fix(double lat, double lon) throws Exception {
        // A GPS fix with 5 m accuracy and the current time, handed to the shadow location manager
        // as if the provider had reported it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AppStart.settle();
    }

    @Test
    public void centreControlsMoveTheMapAndTheViewportIsKeptWithTheProject() throws Exception {
        // Permission is granted before the map opens, so GPS can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open("yundola");
        MenuBuilder menu = menu();
        assertTrue(click(menu, R.id.itemMapGps));
        // In centre-on-GPS mode, a fix off screen moves the map centre onto it.
        assertTrue(click(menu, R.id.itemMapCenterToGps));
        // 41.56 N 27.01 E is E 500834 N 4600925 in zone 35: off screen, so the map centres on it.
        fix(41.56, 27.01);
        assertArrayEquals(new float[]{834, 925}, centre(), 1f);

        // In centre-on-touch mode, a new fix leaves the centre where it was.
        assertTrue(click(menu, R.id.itemMapCenterToTouch));
        fix(41.54, 27.0);
        assertArrayEquals(new float[]{834, 925}, centre(), 1f);

        assertTrue(click(menu, R.id.itemMapCenterAll));
        // The union of yundola's layer bounds is centred on the origin.
        assertArrayEquals(new float[]{0, 0}, centre(), 1e-3f);

        // A drag 100 px to the right moves the centre left, to below -50.
        touch(0, 0, 100);
        float[] panned = view().getMapState();
        assertTrue(panned[0] < -50);
        // Redraw starts a render pass: the busy indicator shows until it ends.
        assertTrue(menu.performIdentifierAction(R.id.itemMapRedraw, 0));
        // Checked before settling, while the render pass is still running.
        assertEquals(View.VISIBLE, map.findViewById(R.id.progressBarMapBusy).getVisibility());
        AppStart.settle();
        assertEquals(View.GONE, map.findViewById(R.id.progressBarMapBusy).getVisibility());

        // The map is destroyed and the project opened again; the panned viewport must come back.
        mapController.pause().stop().destroy();
        open("yundola");
        assertArrayEquals(panned, view().getMapState(), 1e-3f);
    }

    // The first two entries of the map state are the centre's world x and y.
    private float[] centre() {
        float[] state = view().getMapState();
        return new float[]{state[0], state[1]};
    }

    @Test
    public void fontSizeSeekBarStartsAtTheCurrentScaleAndOneStepIsATenth() throws Exception {
        open("yundola");
        // Font size shows the scale bar.
        assertTrue(click(menu(), R.id.itemMapFontSize));
        SeekBar seek = (SeekBar) map.findViewById(R.id.seekBarMapFontScale);
        assertEquals(View.VISIBLE, map.findViewById(R.id.layoutMapLabelScale).getVisibility());
        // The user moves the bar one step up from where it opened.
        seek.setProgress(seek.getProgress() + 1);
        // setProgress from code is not a user change, so the listener is called directly with
        // fromUser true.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, seek.getProgress(), true);
        // One step above the opening value of 1.0 gives 1.1.
        assertEquals(1.1f, view().getTextScale(), 1e-6f);
        // Pausing stores the scale in the default preferences.
        mapController.pause();
        assertEquals(1.1f, PreferenceManager.getDefaultSharedPreferences(map).getFloat("key_font_scale", 0), 1e-6f);
    }

    @Test
    public void mapSettingsReachTheDrawingView() throws Exception {
        open("yundola");
        // At the default click threshold a finger that moves 1.5 px pans the map.
        touch(-60, -10, 1.5f);
        // Under the default threshold, 1.5 px counts as a move, so nothing is selected.
        assertTrue(selection().isEmpty());

        assertTrue(click(menu(), R.id.itemMapSettings));
        // The intent is taken and started by hand, while the map is paused and stopped as it would
        // be when covered.
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(MapSettingsActivity.class.getName(), intent.getComponent().getClassName());
        mapController.pause().stop();
        ActivityController<MapSettingsActivity> settings = Robolectric.buildActivity(MapSettingsActivity.class, intent).setup();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragmentMapSettings);
        ((CheckBoxPreference) screen.findPreference("key_show_zoom")).setChecked(true);
        ((SeekBarPreference) screen.findPreference("key_click_threshold")).setValue(2);
        ((SeekBarPreference) screen.findPreference("key_location_marker_width")).setValue(6);
        // Closing settings and restarting the map makes it read the new values.
        settings.pause().stop().destroy();
        mapController.restart().start().resume();
        AppStart.settle();

        assertTrue(view().getShowZoomControls());
        // With threshold 2, the same 1.5 px move now counts as a tap and selects 12а.
        touch(-60, -10, 1.5f);
        assertEquals(keys(key(1, 1)), selection());
        // The private marker width follows key_location_marker_width.
        Field width = DrawingRenderer.class.getDeclaredField("locationMarkerWidth");
        width.setAccessible(true);
        assertEquals(6f, width.getFloat(renderer()), 0f);
    }
}
