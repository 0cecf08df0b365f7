package com.galmelor.pointer.edu.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelor.pointer.edu.AppStart;
import com.galmelor.pointer.edu.JobHost;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.drawing.view.DrawingView;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import cache.LabelsCache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Layer properties of the built-in project "yundola" (id 1), started as the library starts
 * them: LayerPropertiesActivity with the layer id, once the project is open on the map. Layer 1 is
 * LESO_c (polygons 12а, 12б, 12в), colour 7F2E7D32.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerPropertiesTest {
    private ActivityController<MapActivity> mapScreen;
    private MapActivity map;
    private ProjectBase project;

    @Before
    public void openYundola() throws Exception {
        mapScreen = AppStart.openProject(1);
        map = mapScreen.get();
        project = ((PointerApp) map.getApplication()).getProject();
    }

    /** The properties screen over the map, as started for the layer. */
    private LayerPropertiesActivity properties(int layerId) throws Exception {
        mapScreen.pause();
        Intent intent = new Intent(map, LayerPropertiesActivity.class).putExtra("com.galmelor.pointer.layer_id", layerId);
        LayerPropertiesActivity activity = Robolectric.buildActivity(LayerPropertiesActivity.class, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    /** Selects an item of the options menu as the action bar would (activity and fragment items). */
    private static boolean select(final Activity activity, int id) throws Exception {
        MenuBuilder menu = AppStart.optionsMenu(activity);
        MenuItem item = menu.findItem(id);
        boolean done = item != null && item.isEnabled() && menu.performItemAction(item, 0);
        AppStart.settle();
        return done;
    }

    private static void click(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        assertTrue(view.isShown() && view.performClick());
        AppStart.settle();
    }

    private static Fragment fragment(LayerPropertiesActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void layerColourIsChangedAndKept() throws Exception {
        LayerPropertiesActivity activity = properties(1);
        assertEquals("Layer properties: yundola", activity.getTitle().toString());
        assertEquals("LESO_c", ((TextView) activity.findViewById(R.id.textViewLayerPropertiesName)).getText().toString());
        assertEquals(0x7F2E7D32, activity.findViewById(R.id.textViewLayerPropertiesColor).getTag());

        click(activity, R.id.textViewLayerPropertiesColor);
        assertNotNull(fragment(activity, "ColorPickerFragment"));
        ((EditText) activity.findViewById(R.id.editTextR)).setText("255");
        assertTrue(select(activity, R.id.itemCommonOk));

        // The picked base colour reaches the project (the picker tells the colour key).
        assertEquals("LayerPropertiesFragment", activity.getSupportFragmentManager().findFragmentById(R.id.layer_properties_container).getTag());
        assertEquals(0x7FFF7D32, activity.findViewById(R.id.textViewLayerPropertiesColor).getTag());
        // Kept with the project: a project opened anew has it.
        assertEquals(0x7FFF7D32, ProjectFactoryHolder.getFactory().createProjectStore(map).getProject(1).getLayer(1).getStyleCount());
    }

    @Test
    public void labelsAreGeneratedForPolygonLayer() throws Exception {
        LayerPropertiesActivity activity = properties(1);
        click(activity, R.id.buttonLayerPropertiesGenerateLabels);
        assertEquals("Generate labels for LESO_c", activity.getTitle().toString());
        // Template "Section" (id 2): one label from the lesokey column.
        Spinner templates = activity.findViewById(R.id.spinnerGenerateLabelsTemplate);
        int at = 0;
        while (templates.getItemIdAtPosition(at) != 2) at++;
        templates.setSelection(at);
        AppStart.settle();
        // Centroids from the data columns X and Y, confirmed in the column selection.
        click(activity, R.id.buttonGenerateLabelsCentroidColumnsChange);
        assertNotNull(fragment(activity, "SelectColumnsFragment"));
        assertTrue(select(activity, R.id.itemCommonOk));
        // Coming back from the column selection keeps the chosen columns.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioGenerateLabelsCentroidDatabase)).isChecked());
        assertTrue(select(activity, R.id.itemGenerateLabelsGenerate));

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification("GenerateLabelsService", 1);
        assertEquals("Done", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // One entry per polygon, at its centroid (X, Y less the project origin 500000, 4600000).
        LabelsCache cache = LabelsCache.open(project.getPath() + "/LESO_c/LESO_c.cl");
        float[][] at3 = {{-150, -25}, {50, -75}, {200, 38}};
        for (int id = 1; id <= 3; id++) {
            ByteBuffer entry = cache.getLabelBuffer(id).order(ByteOrder.LITTLE_ENDIAN);
            assertTrue(entry.getInt(4) > 0 && entry.getInt(8) > 0);
            assertEquals(at3[id - 1][0], entry.getFloat(entry.getInt(0)), 0.5f);
            assertEquals(at3[id - 1][1], entry.getFloat(entry.getInt(0) + 4), 0.5f);
        }
        cache.close();
        // Back on the map, the polygon layer draws them.
        mapScreen.resume();
        AppStart.settle();
        DrawingView view = map.getSupportFragmentManager().findFragmentByTag("MapFragment").getView().findViewById(R.id.drawingView);
        BaseLayer polygons = null;
        for (BaseLayer layer : view.getLayers()) if (layer.getType() == 1) polygons = layer;
        assertNotNull(polygons.readRecord(3));
    }

    /** A point layer's text-styles button lists the label layer's styles; one turned off is hidden on the map. */
    @Test
    public void textStylesOfLabelLayerAreListedAndHiddenOnTheMap() throws Exception {
        LayerPropertiesActivity activity = properties(4);
        click(activity, R.id.buttonLayerPropertiesTextStyles);
        ListView list = ((ListFragment) fragment(activity, "TextStylesFragment")).getListView();
        // LESO_t of yundola holds text types 2 ("12а".."12в") and 6 ("р. Яденица").
        assertEquals(2, list.getAdapter().getCount());
        View river = list.getAdapter().getView(1, null, list);
        CheckBox shown = river.findViewById(R.id.checkBoxTextStyle);
        assertEquals("6", shown.getText().toString());
        assertTrue(shown.isChecked());
        shown.performClick();
        AppStart.settle();
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBoxTextStyle)).isChecked());
        assertTrue(select(activity, R.id.itemCommonOk));

        mapScreen.resume();
        AppStart.settle();
        DrawingView view = map.getSupportFragmentManager().findFragmentByTag("MapFragment").getView().findViewById(R.id.drawingView);
        Field styles = DrawingView.class.getDeclaredField("textStyleVisibility");
        styles.setAccessible(true);
        SparseArrayCompat<Integer> visible = ((SparseArrayCompat<SparseArrayCompat<Integer>>) styles.get(view)).get(4);
        assertEquals(Integer.valueOf(1), visible.get(2));
        assertEquals(Integer.valueOf(0), visible.get(6));
    }
}
