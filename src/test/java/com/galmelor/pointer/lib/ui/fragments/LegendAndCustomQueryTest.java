/*
 * Robolectric tests for the legend and unique-range fragments and for CustomQueryService, all
 * against project 1 opened by AppStart.openProject. QueryHost acts as the fragments' host by
 * implementing their callback interfaces over the open project and the Queries singleton. show()
 * pauses the map screen, starts a QueryHost and commits the fragment into it with the query id as
 * its argument. The custom-query test seeds a colour table, runs the service, reads its cache, and
 * then resumes the map and reaches into the renderer by reflection.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.galmelor.pointer.edu.AppStart;
import com.galmelor.pointer.edu.JobHost;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.edu.ui.MainActivity;
import com.galmelor.pointer.edu.ui.MapActivity;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer;
import com.galmelor.pointer.lib.drawing.view.DrawingView;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.services.CustomQueryService;
import com.galmelor.pointer.lib.services.UtmLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.query.model.BaseQuery;
import app.query.model.LegendItem;
import app.query.model.Queries;
import cache.QueryCache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legend, unique-range colours and custom query of the built-in project "yundola" (id 1,
 * polygons 12а, 12б, 12в of LESO_c). No edu screen hosts the two fragments: they are shown in the
 * host their interfaces ask for, over the open map; CustomQueryService runs from its intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class LegendAndCustomQueryTest {
    /** A host as the fragments' interfaces describe it: the open project, queries.xml, stored colours. */
    public static class QueryHost extends AppCompatActivity
            implements SpatialQueryUniqueRangeFragment.RangeCallbacks, MapLegendFragment.LegendListener {
        /**
         * Set when the fragment reports OK or Done.
         */
        boolean done;

        @Override public ProjectBase getProject() { return ((PointerApp) getApplication()).getProject(); }
        @Override public long[] getColorIds(int queryId) { return getProject().getTrackTimestamps(queryId); }
        /**
         * Each call builds a new query from the Queries singleton for the given id.
         */
        @Override public BaseQuery getQuery(int queryId) { return Queries.getInstance().createQuery(queryId); }
        @Override public void onOkSelected() { done = true; }
        @Override public void onRangeChanged() { }
        @Override public void onDoneSelected() { done = true; }
        @Override public void onColorPicked(int color, int position) { }
    }

    private ActivityController<MapActivity> mapScreen;
    private ProjectBase project;

    @Before
    public void openYundola() throws Exception {
        // The map screen's controller is kept so that tests can pause it under another screen and
        // resume it later.
        mapScreen = AppStart.openProject(1);
        project = ((PointerApp) mapScreen.get().getApplication()).getProject();
    }

    /** The fragment for the query, shown in a host over the map. */
    private <T extends Fragment> T show(T fragment, int queryId) throws Exception {
        // The fragment reads its query id from this argument, which has to be set before the
        // fragment is attached.
        Bundle args = new Bundle();
        args.putInt("com.galmelor.pointer.query_id", queryId);
        fragment.setArguments(args);
        // The map is paused first, as it would be when another activity covers it.
        mapScreen.pause();
        QueryHost host = Robolectric.buildActivity(QueryHost.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before settle and
        // before the caller's assertions.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppStart.settle();
        return fragment;
    }

    @Test
    public void legendListsTheRangesOfAQuery() throws Exception {
        MapLegendFragment legend = show(new MapLegendFragment(), 1);
        ListAdapter items = legend.getListAdapter();
        // Query 1 gives four ranges; the first and last are checked for their description and ARGB
        // colour.
        assertEquals(4, items.getCount());
        assertEquals("до 1 ха", ((LegendItem) items.getItem(0)).getDescription());
        assertEquals(0xFFE0F3DB, ((LegendItem) items.getItem(0)).getColor());
        assertEquals("над 10 ха", ((LegendItem) items.getItem(3)).getDescription());
        assertEquals(0xFF0868AC, ((LegendItem) items.getItem(3)).getColor());
        // The fragment titles its host with "Legend: " followed by the project name.
        assertEquals("Legend: yundola", legend.getActivity().getTitle().toString());
    }

    @Test
    public void uniqueRangeGivesEachValueAColour() throws Exception {
        SpatialQueryUniqueRangeFragment range = show(new SpatialQueryUniqueRangeFragment(), 2);
        // performClick returns true only when a click listener ran, so this also checks that the
        // generate button is wired.
        assertTrue(range.generateButton.performClick());
        AppStart.settle();
        // Query 2 colours lesokey from FF2E7D32, darkest first (as the package's LESO_c.2.cq).
        Cursor rows = ((CursorAdapter) range.getListAdapter()).getCursor();
        String[] keys = {"12а", "12б", "12в"};
        int[] colours = {0xFF003303, 0xFF28772C, 0xFF7DBB80};
        assertEquals(3, rows.getCount());
        for (int i = 0; i < 3; i++) {
            rows.moveToPosition(i);
            assertEquals(keys[i], rows.getString(1));
            assertEquals(colours[i], rows.getInt(2));
        }
    }

    @Test
    public void customQueryCacheIsOfferedOnTheMap() throws Exception {
        // The colours per value as the unique-range screen leaves them for the custom query (id 0).
        SQLiteDatabase db = project.getDatabase();
        // The table is named for query id 0 and has a data column for the value and an integer
        // color column.
        db.execSQL("CREATE TABLE _temp_colors_for_query_0 (_id integer PRIMARY KEY, data TEXT, color integer)");
        // Only 12а and 12в get colours; 12б has none.
        db.execSQL("INSERT INTO _temp_colors_for_query_0 (data, color) VALUES ('12а', ?), ('12в', ?)", new Object[]{0xFFFF0000, 0xFF0000FF});
        Intent intent = new Intent(mapScreen.get(), CustomQueryService.class)
                .putExtra("com.galmelor.pointer.project_id", 1)
                .putExtra("com.galmelor.pointer.table_id", 1)
                .putExtra("com.galmelor.pointer.field", "lesokey");
        mapScreen.pause();
        // Robolectric calls the service's onHandleIntent once on this thread and then destroys it,
        // so its output exists before the checks.
        Robolectric.buildIntentService(CustomQueryService.class, intent).create().handleIntent().destroy();

        // The service finds the layer of table 1 by the table's name.
        QueryCache cache = QueryCache.open(project.getPath() + "/LESO_c/LESO_c", 0);
        // Cache entries are keyed by feature id: 1 holds 12а's red and 3 holds 12в's blue.
        assertEquals(0xFFFF0000, cache.getEntry(1));
        assertEquals(0xFF0000FF, cache.getEntry(3));
        cache.close();
        // After the run, execute on the temporary table's name returns false.
        assertFalse(project.getData().execute("_temp_colors_for_query_0"));

        // Back on the map, its thematic menu offers it and draws polygon 1 in its colour.
        mapScreen.resume();
        AppStart.settle();
        MapActivity map = mapScreen.get();
        MenuBuilder menu = new MenuBuilder(map);
        map.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        AppStart.settle();
        SubMenu thematic = menu.findItem(R.id.itemMapThematic).getSubMenu();
        // The item is found by title; if no item has that title, custom stays null and the
        // isEnabled call throws.
        MenuItem custom = null;
        for (int i = 0; i < thematic.size(); i++) {
            if ("Custom query".contentEquals(thematic.getItem(i).getTitle())) custom = thematic.getItem(i);
        }
        assertTrue(custom.isEnabled());
        // The GL thread does not run here: the renderer gets the view's size as onSurfaceChanged would.
        DrawingView view = map.getSupportFragmentManager().findFragmentByTag("MapFragment").getView().findViewById(R.id.drawingView);
        // renderer and its resize method are private, so both are reached by reflection, and
        // resize is given the view's current size.
        Field field = DrawingView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        DrawingRenderer renderer = (DrawingRenderer) field.get(view);
        Method resize = DrawingRenderer.class.getDeclaredMethod("resize", int.class, int.class);
        resize.setAccessible(true);
        resize.invoke(renderer, view.getWidth(), view.getHeight());
        // performItemAction returns true when the item was handled.
        assertTrue(menu.performItemAction(custom, 0));
        AppStart.settle();
        // After the query is applied, the project's layer ids read 1 then 0.
        assertArrayEquals(new int[]{1, 0}, project.getLayerIds());
        Method fill = DrawingRenderer.class.getDeclaredMethod("fillColor", BaseLayer.class, int.class);
        fill.setAccessible(true);
        // fillColor gives RGBA floats in 0..1, so feature 1's seeded 0xFFFF0000 comes back as 1,
        // 0, 0, 1.
        assertArrayEquals(new float[]{1, 0, 0, 1}, (float[]) fill.invoke(renderer, view.getLayers().get(0), 1), 1e-6f);
    }
}
