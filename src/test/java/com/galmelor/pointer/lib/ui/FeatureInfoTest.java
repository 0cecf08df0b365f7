/*
 * Follows a feature from the selected-features panel of a built-in project into
 * FeatureInfoActivity and on to the tables that reference it. Before each test project 1 is opened
 * through AppStart; after each UI step AppStart.settle lets loading finish before anything is
 * read. Helpers build the options menu on a MenuBuilder, read attribute rows from a list adapter
 * of NamedValue items, and pick a referenced table by name. The expected names and values are the
 * project's own data, and one test opens a row id with no feature to see the empty list message.
 */
package com.galmelor.pointer.lib.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelor.pointer.edu.AppStart;
import com.galmelor.pointer.edu.JobHost;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.edu.ui.MainActivity;
import com.galmelor.pointer.edu.ui.MapActivity;
import com.galmelor.pointer.lib.cache.provider.ObjectType;
import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.lib.ui.fragments.BaseMapFragment;
import com.galmelor.pointer.lib.ui.fragments.DataPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.bits.BitPacking;
import app.query.NamedValue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Feature info from the selected-features panel, with the tables that reference the feature. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureInfoTest {
    private BaseMapActivity map;

    @Before
    public void openYundola() throws Exception {
        map = openMap(1);
    }

    /** Starts the app, opens the built-in project with the given id from the list, returns its map. */
    static BaseMapActivity openMap(int projectId) throws Exception {
        // Returns the map activity of the opened project.
        return AppStart.openProject(projectId).get();
    }

    static Menu menu(BaseMapActivity map) {
        Menu menu = new MenuBuilder(map);
        // Fills the menu as the system fills the options panel, so items can be looked up and
        // dispatched without an action bar.
        map.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** name → value of the attribute rows a list shows. */
    static Map<String, String> rows(ListView list) {
        Map<String, String> rows = new HashMap<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yields an empty map; a name shown twice keeps the later value.
        for (int i = 0; null != adapter && i < adapter.getCount(); i++) {
            NamedValue row = (NamedValue) adapter.getItem(i);
            rows.put(row.getName(), row.getValue());
        }
        return rows;
    }

    private FeatureInfoActivity open(Intent intent) throws Exception {
        FeatureInfoActivity info = Robolectric.buildActivity(FeatureInfoActivity.class, intent).setup().get();
        // The info fragments load after setup, so the activity is settled before it is returned.
        AppStart.settle();
        return info;
    }

    private Fragment shown(FeatureInfoActivity info, String tag) {
        return info.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void pick(FeatureInfoActivity info, String table) throws Exception {
        ListView refs = info.referencedTablesList;
        // Matches by ObjectType name and clicks with no view and the position as id; a table not
        // listed fails the test.
        for (int i = 0; i < refs.getCount(); i++) {
            if (table.equals(((ObjectType) refs.getItemAtPosition(i)).getName())) {
                refs.performItemClick(null, i, i);
                AppStart.settle();
                return;
            }
        }
        fail("no referenced table " + table);
    }

    @Test
    public void featureInfoWithReferencedTables() throws Exception {
        // select parcel 1201 (LESO_c feature 1), open the panel and tap its row
        BaseMapFragment mapFragment = (BaseMapFragment) map.getSupportFragmentManager().findFragmentByTag("MapFragment");
        // restoreSelection takes packed ids, the form BitPacking.pack produces.
        mapFragment.restoreSelection(new long[]{BitPacking.pack(1, 1)});
        Menu menu = menu(map);
        // Dispatched the way the options panel would dispatch the info item, which shows the
        // selected-features panel.
        map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.itemMapItemInfo));
        AppStart.settle();
        ListView panel = map.findViewById(R.id.frameSelectedFeaturesContainer).findViewById(android.R.id.list);
        // Tapping the first row starts FeatureInfoActivity; its intent is taken from the shadow
        // and used to build the activity.
        panel.performItemClick(panel.getChildAt(0), 0, panel.getItemIdAtPosition(0));
        FeatureInfoActivity info = open(shadowOf(map).getNextStartedActivity());

        Map<String, String> rows = rows(((ListFragment) shown(info, "FeatureInfoFragment")).getListView());
        assertEquals("1201", rows.get("Номер на контур"));
        assertEquals("ДГС Юндола", rows.get("Държавно горско стопанство"));
        assertEquals("Смърч", rows.get("Дървесен вид"));
        assertEquals("Feature info: yundola - LESO 12:а", info.getTitle().toString());
        // The feature is referenced from four tables; the test visits three of them.
        assertEquals(4, info.referencedTablesList.getCount());

        pick(info, "PODOTDELI1");
        // Each referenced table gets its own fragment tagged with the table name after
        // "FeatureInfoFragment.".
        rows = rows(((ListFragment) shown(info, "FeatureInfoFragment.PODOTDELI1")).getListView());
        assertEquals("Землище Юндола", rows.get("ЕКАТТЕ на землище"));
        // Navigating up returns to the list of referenced tables, which the next pick needs.
        info.onSupportNavigateUp();
        AppStart.settle();

        pick(info, "WOODTYPE");
        // WOODTYPE has two matching rows, so it is shown as a DataPagerFragment with one page per
        // row.
        ViewPager pages = shown(info, "FeatureInfoFragment.WOODTYPE").getView().findViewById(R.id.viewPagerSearchResults);
        assertTrue(shown(info, "FeatureInfoFragment.WOODTYPE") instanceof DataPagerFragment);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("Бял бор", rows(pages.getChildAt(0).findViewById(android.R.id.list)).get("Дървесния вид"));
        info.onSupportNavigateUp();
        AppStart.settle();

        pick(info, "COMPOSITE");
        // A listed table with no matching rows shows a toast instead of a fragment.
        assertEquals("No referenced data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFeatureShowsCantFindFeature() throws Exception {
        // Layer 1 has no row 99, so the fragment is shown with an empty list.
        FeatureInfoActivity info = open(new Intent(map, FeatureInfoActivity.class)
                .putExtra("com.galmelor.pointer.layer_id", 1).putExtra("com.galmelor.pointer.row_id", 99));
        ListView list = ((ListFragment) shown(info, "FeatureInfoFragment")).getListView();
        View empty = list.getEmptyView();
        // The message is the list's empty view, and it must actually be visible.
        assertEquals("Cannot find the feature", ((TextView) empty).getText().toString());
        assertTrue(empty.isShown());
    }
}
