/*
 * Robolectric test that opens the search screen from the map's menu and runs two searches: one by
 * a chosen field value and one by a typed ident. It counts the result pages, reads an attribute
 * from each page, and sends the found keys back to the map as an activity result. Opening the map,
 * building its menu and reading attribute rows come from FeatureInfoTest helpers.
 */
package com.galmelor.pointer.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.galmelor.pointer.edu.AppStart;
import com.galmelor.pointer.edu.JobHost;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.ui.fragments.BaseMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import app.bits.BitPacking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search by field value and by ident, results in pages, "show on map" selects them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /** The values of one attribute over the result pages on screen. */
    private static Set<String> shown(ViewPager pages, String name) {
        // Reads one attribute from each page the ViewPager has attached as a child, so only pages
        // it has created count; equal values collapse in the set.
        Set<String> values = new HashSet<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            values.add(FeatureInfoTest.rows(pages.getChildAt(i).findViewById(android.R.id.list)).get(name));
        }
        return values;
    }

    @Test
    public void searchByFieldValueAndIdentShowsOnMap() throws Exception {
        BaseMapActivity map = FeatureInfoTest.openMap(1);
        Menu menu = FeatureInfoTest.menu(map);
        map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.itemMapSearch));
        // Search is started for a result, so the request intent is kept in order to hand the
        // result back to the map later.
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        AppStart.settle();
        ViewPager pages = search.findViewById(R.id.viewPagerSearchResults);

        // field "Вид гора" (VIDGORA), value "Широколистна": parcels 1201 and 1203, one page each
        search.fieldSpinner.setSelection(5);
        AppStart.settle();
        Spinner values = search.findViewById(R.id.spinnerSearchFor);
        // The value spinner's items are cursor rows holding the value in column 1.
        assertEquals("Широколистна", ((Cursor) values.getItemAtPosition(1)).getString(1));
        values.setSelection(1);
        AppStart.settle();
        search.searchButton.performClick();
        AppStart.settle();
        // One page per matching feature: two parcels give two pages.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(Set.of("1201", "1203"), shown(pages, "Номер на контур"));

        // field 0 is the ident, typed with suggestions
        search.fieldSpinner.setSelection(0);
        AppStart.settle();
        assertTrue(search.isIdentSearch());
        search.identInput.setText("120");
        AppStart.settle();
        ListAdapter suggestions = search.identInput.getAdapter();
        // The prefix 120 offers three ident suggestions.
        assertEquals(3, suggestions.getCount());
        // The full ident narrows the result to a single page.
        search.identInput.setText("1203");
        search.searchButton.performClick();
        AppStart.settle();
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals(Set.of("1203"), shown(pages, "Номер на контур"));

        search.findViewById(R.id.buttonSearchShowOnMap).performClick();
        AppStart.settle();
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        // Show on map finishes the search with the found keys in a long array, here feature 3 of
        // layer 1.
        assertArrayEquals(new long[]{BitPacking.pack(1, 3)}, result.getLongArrayExtra("com.galmelor.pointer.result"));

        // The result is delivered to the map together with the original request intent, as it
        // would be on return.
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, result);
        AppStart.settle();
        BaseMapFragment mapFragment = (BaseMapFragment) map.getSupportFragmentManager().findFragmentByTag("MapFragment");
        assertArrayEquals(new long[]{BitPacking.pack(1, 3)}, mapFragment.getSelectionIds());
        assertEquals("Press search again", ShadowToast.getTextOfLatestToast());
        // a result with two features of one layer selects both
        mapFragment.restoreSelection(new long[]{BitPacking.pack(1, 1), BitPacking.pack(1, 3)});
        // Two keys of the same layer both stay in the selection.
        assertEquals(2, mapFragment.getSelectionIds().length);
    }
}
