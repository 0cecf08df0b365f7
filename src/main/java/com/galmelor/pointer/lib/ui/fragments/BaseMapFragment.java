/*
 * Hosts a DrawingView map in a support fragment and keeps it in step with the current project, the
 * options menu and the host activity, which must implement MapFragmentListener. The view is built
 * in onCreateView and set up in onActivityCreated with symbols, display metrics, the saved font
 * scale and the project from the application. On each onResume, refreshDisplay hands the project's
 * layer ids and values to the view and then calls the subclass's refreshThematic. Selection
 * survives recreation as long keys under "selection": onSaveInstanceState writes them, onCreate
 * keeps them as pendingSelection, and onResume applies them once the view exists.
 * MapMenuController fills the thematic submenu off the UI thread, and the menu items cached in
 * onCreateOptionsMenu are enabled from selection and layer state.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.android.layout.AutoHideLinearLayout;
import com.galmelor.pointer.lib.drawing.view.DrawingView;
import com.galmelor.pointer.lib.label.metrics.AssetSymbolSource;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.util.IdName;
import app.bits.BitPacking;
import app.query.model.BaseQuery;
import app.query.model.Queries;
import drawing.feature.AbstractFeature;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for displaying map features.
 */

public abstract class BaseMapFragment extends Fragment implements DrawingView.SelectionListener {
    /**
     * Assigned from the inflated layout in onCreateView, so it is null until the fragment's view
     * exists.
     */
    protected DrawingView drawingView;
    /**
     * Taken from the application in onActivityCreated; if the application has none, that method
     * finishes the activity.
     */
    protected ProjectBase project;
    /**
     * Selection keys read from saved state in onCreate, before the view exists; onResume applies
     * them to the view and resets this to null so they are applied once.
     */
    protected long[] pendingSelection = null;
    protected ProgressBar progressBar;
    protected TextView statusText;
    protected SeekBar fontScaleSeek;
    protected TextView labelsScaleText;
    protected AutoHideLinearLayout labelsScaleLayout;
    protected MenuItem itemInfo;
    protected MenuItem centerToTouchItem;
    protected MenuItem centerAllItem;
    protected MenuItem clearSelectionItem;
    protected MenuItem thematicNoneItem;

    /**
     * Keyed by layer id; MapMenuController enables a thematic menu item only when this holds a
     * non-null entry for its id.
     */
    protected final android.support.v4.util.SparseArrayCompat<Integer> availableLayerIds = new android.support.v4.util.SparseArrayCompat<>(15);
    /**
     * Layer id to thematic menu item, rebuilt by MapMenuController and used by refreshDisplay to
     * check the item of the project's current layer.
     */
    protected final android.support.v4.util.SparseArrayCompat<MenuItem> thematicMenuItems = new android.support.v4.util.SparseArrayCompat<>(15);
    /**
     * The host activity, cast and stored in onAttach.
     */
    protected MapFragmentListener listener = null;

    /**
     * Restore current map view
     *
     * @param mapCenter the coordinates to be restored
     */

    public void restoreMapState(float[] mapCenter) {
        // The view exists only after onCreateView, so an earlier call is logged and dropped.
        if (drawingView != null) {
            drawingView.applyMapCenter(mapCenter);
        } else {
            Log.e("MapFragment", "Drawing view not found");
        }
    }

    /**
     * Save object selection to the bundle
     *
     * @param bundle Bundle to save to
     */

    public void saveSelection(Bundle bundle) {
        // Does nothing without a view; an empty selection also writes nothing, so restoreState
        // later reads null and no selection is reapplied.
        if (drawingView == null) {
            return;
        }
        List<DrawingView.Selection> selection = drawingView.getSelection();
        if (selection.size() > 0) {

            // Save selection

            long[] selectionKeys = new long[selection.size()];
            for (int i = 0; i < selection.size(); ++i) {
                selectionKeys[i] = DrawingView.selectionKey(selection.get(i));
            }
            bundle.putLongArray("selection", selectionKeys);
        }
    }

    public void setItemInfoChecked(boolean checked) {
        // This is a no-op before onCreateOptionsMenu has found the item.
        if (itemInfo != null) {
            itemInfo.setChecked(checked);
        }
    }

    @Override
    public void onSelectionChanged() {

        // Update menu state

        if (drawingView == null) {
            return;
        }
        List<DrawingView.Selection> selection = drawingView.getSelection();
        if (clearSelectionItem != null) {
            clearSelectionItem.setEnabled(selection.size() > 0);
        }
        if (listener != null) {
            listener.showSelectedFeatures(selection);
        }
    }

    /**
     * Called by DrawingView once new layers are in place: Center All follows whether there are any,
     * and the selection (features are read from the layers) goes to the host again.
     */
    @Override
    public void onLayersReady() {
        if ((centerAllItem != null) && (drawingView != null)) {
            List<? extends BaseLayer> layers = drawingView.getLayers();
            centerAllItem.setEnabled(null != layers && layers.size() > 0);
        }
        onSelectionChanged();
    }


    /**
     * Each key packs the layer type with the feature id through BitPacking.pack; restoreSelection
     * reads the layer back with BitPacking.getHigh and the feature id by casting the key to int.
     * No view or no selection gives null rather than an empty array.
     */
    public long[] getSelectionIds() {
        if (null == drawingView) {
            return null;
        }
        List<DrawingView.Selection> selection = drawingView.getSelection();
        if (1 > selection.size()) {
            return null;
        }
        long[] result = new long[selection.size()];
        for (int i = 0; i < selection.size(); ++i) {
            DrawingView.Selection feature = selection.get(i);
            result[i] = BitPacking.pack(feature.getLayer().getType(), feature.getFeature().getId());
        }
        return result;
    }

    public float[] getWorldView() {
        return drawingView == null ? null : drawingView.getWorldView();
    }

    /**
     * Called at the end of refreshDisplay, after the view has the project's layer ids and values,
     * so subclasses can apply the chosen thematic view.
     */
    protected abstract void refreshThematic();

    /**
     * Load available thematic views to menu. Will be executed asynchronously
     */

    protected static class MapMenuController
            extends AsyncTask<Void, Void, List<IdName>> {
        private final SubMenu menu;
        private final WeakReference<BaseMapFragment> fragmentRef;
        /**
         * Written in doInBackground and read in onPostExecute; it stays -1 when the background
         * step returns early, and onPostExecute then returns on its null list.
         */
        private int selectedLayerId = -1;

        public MapMenuController(SubMenu menu, BaseMapFragment fragment) {
            this.menu = menu;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<IdName> doInBackground(Void... nothings) {

            // Analyze what queries worth adding to available layers.

            final BaseMapFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.project == null) {
                return null;
            }
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return null;
            }
            // Element 1 of the project's layer ids is the current thematic layer, the same element
            // refreshDisplay uses to check an item in thematicMenuItems.
            this.selectedLayerId = fragment.project.getLayerIds()[1];
            long tag = fragment.project.getTag();
            Queries registry = Queries.getInstance();
            List<IdName> thematics = new ArrayList<>();
            // Id 0, the custom query entry, is always first and is not filtered.
            thematics.add(new IdName(0, activity.getString(R.string.custom_query_title)));
            // Registry ids run from 1 to getCount inclusive.
            for (int layerId = 1; layerId <= registry.getCount(); ++layerId) {
                String name = registry.getXsiType(layerId);
                // A query is offered only if its xsi type is one of the three spatial or external
                // types (case-insensitive), it can be created, the project has a polygon column
                // for its role, and its keys contain the project's tag.
                if ("tns:SpatialQuery".equalsIgnoreCase(name) ||
                        "tns:ComplexSpatialQuery".equalsIgnoreCase(name) ||
                        "tns:ExternalQuery".equalsIgnoreCase(name)) {
                    BaseQuery query = registry.createQuery(layerId);
                    if (null != query) {
                        if (-1 != fragment.project.findColumnIndex(query.getRole(), AbstractFeature.FeatureType.POLYGON)) {
                            if (query.getKeys().contains(tag)) {
                                thematics.add(new IdName(layerId, registry.getName(layerId)));
                            }
                        }
                    }
                }
            }
            return thematics;
        }

        @Override
        protected void onPostExecute(List<IdName> thematics) {
            final BaseMapFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (thematics == null) {
                return;
            }
            FragmentActivity activity = fragment.getActivity();
            if (null == activity) {
                return;
            }
            if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
                return;
            }
            // The lookup map is emptied so it holds only the items added by this run.
            fragment.thematicMenuItems.clear();
            boolean selected = true;
            // Items get menu order 2, 3, ... in list order; a skipped id does not use up a number,
            // so with entries 0, 53 and 7 the custom query gets 2 and layer 7 gets 3.
            int order = 2;
            for (IdName name : thematics) {
                int layerId = name.code;

                // Layer 53 is not offered as a thematic view

                if (53 == layerId) {
                    continue;
                }
                MenuItem thematicItem = menu.add(R.id.groupMapThematic, 0, order, name.name);
                ++order;
                // Entries without an available layer still appear but cannot be picked.
                thematicItem.setEnabled(null != fragment.availableLayerIds.get(layerId));
                if (layerId == this.selectedLayerId) {
                    thematicItem.setChecked(true);
                    selected = false;
                }
                thematicItem.setOnMenuItemClickListener(new ThematicMapMenuListener(this, fragment, name, activity));
                fragment.thematicMenuItems.put(layerId, thematicItem);
            }
            // The flag stays true when no added item matched selectedLayerId, in which case the
            // None item is checked.
            if (selected) {
                fragment.thematicNoneItem.setChecked(true);
            }
            // Exclusive checking makes one checked item in the group uncheck the others, so the
            // chosen thematic and None cannot both stay checked.
            menu.setGroupCheckable(R.id.groupMapThematic, true, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Needs the view from onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        drawingView.setSymbolsTable(new AssetSymbolSource(activity));
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        drawingView.setDisplayMetrics(metrics);

        // Getting default font scale

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The scale saved by onPause under "key_font_scale", with 1.0 when none has been saved.
        drawingView.setTextScale(preferences.getFloat("key_font_scale", 1.0F));
        project = ((PointerApp) activity.getApplication()).getProject();
        if (null != project) {
            // The ORG edition titles the activity with the project's title; other editions use its
            // name.
            if (PointerApp.Edition.ORG.equals(((PointerApp) activity.getApplication()).getEdition())) {
                activity.setTitle(activity.getString(R.string.map_project_title, project.getTitle()));
            } else {
                activity.setTitle(activity.getString(R.string.map_project_title, project.getName()));
            }
        } else {
            // With no project, the map cannot be shown, so the user is told and the activity is
            // finished.
            Toast.makeText(getActivity(), R.string.project_is_not_set, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement MapFragmentListener; any other context fails at attach time with
        // IllegalStateException.
        if (!(context instanceof MapFragmentListener)) {
            throw new IllegalStateException();
        }
        listener = (MapFragmentListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The view does not exist yet here, so restoreState mainly stores pending selection keys
        // for onResume.
        if (null != savedInstanceState) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map, menu);

        // Setup fragment associated items

        this.itemInfo = menu.findItem(R.id.itemMapItemInfo);
        this.centerToTouchItem = menu.findItem(R.id.itemMapCenterToTouch);
        this.clearSelectionItem = menu.findItem(R.id.itemMapClearSelection);
        this.centerAllItem = menu.findItem(R.id.itemMapCenterAll);
        this.thematicNoneItem = menu.findItem(R.id.itemMapThematicNone);

        // Layers or a selection may already be in place before the menu exists, so both items are
        // synced to the view's current state here.
        if (null != drawingView) {
            List<? extends BaseLayer> layers = drawingView.getLayers();
            centerAllItem.setEnabled(null != layers && layers.size() > 0);
            clearSelectionItem.setEnabled(drawingView.getSelection().size() > 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        this.drawingView = (DrawingView) rootView.findViewById(R.id.drawingView);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarMapBusy);
        this.statusText = (TextView) rootView.findViewById(R.id.textViewMapStatus);


        this.fontScaleSeek = (SeekBar) rootView.findViewById(R.id.seekBarMapFontScale);
        this.labelsScaleLayout = (AutoHideLinearLayout) rootView.findViewById(R.id.layoutMapLabelScale);
        // The label-scale panel starts hidden; the Font Size menu item shows it, and the timeout
        // passed to AutoHideLinearLayout governs when it hides again.
        labelsScaleLayout.setVisibility(View.GONE);
        this.labelsScaleText = (TextView) rootView.findViewById(R.id.textViewMapLabelsScale);
        labelsScaleLayout.setTimeout(3000);
        this.fontScaleSeek.setOnSeekBarChangeListener(new LabelScaleSeekListener(this));

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.itemMapFontSize:
                labelsScaleText.setText(Html.fromHtml(getString(R.string.map_labels_scale, drawingView.getTextScale())));
                labelsScaleLayout.show();
                // Progress is the text scale times 10, truncated, less one (LabelScaleSeekListener
                // reads progress i as (i+1)/10): a scale of 1.25 gives progress 11.
                fontScaleSeek.setProgress((int) (drawingView.getTextScale() * 10) - 1);
                return true;

            case R.id.itemMapRedraw:
                this.drawingView.scheduleLoad();
                return true;

            case R.id.itemMapClearSelection:
                this.drawingView.clearSelection();
                return true;

            case R.id.itemMapThematicNone:
                item.setChecked(true);
                // Passing -1, -1 to moveLayer clears the thematic layer in the project, and
                // refreshDisplay then reloads the view from the changed layer ids.
                project.moveLayer(-1, -1);
                refreshDisplay();
                return true;

            case R.id.itemMapCenterAll:
                drawingView.fitToLayers();
                // After fitting all layers, the Center To Touch item is checked.
                centerToTouchItem.setChecked(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if ((null != this.project) && (null != this.drawingView)) {
            // Rendering is stopped before the map state is read, and that state is stored in the
            // project so its transform survives the pause.
            this.drawingView.cancelRenderTask();

            // Save map state to the project

            float[] xform = this.drawingView.getMapState();
            if (null != xform) {
                this.project.setTransform(xform);
            }
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // Saves the current scale under "key_font_scale" for onActivityCreated to read back.
            preferences.edit().
                    putFloat("key_font_scale", drawingView.getTextScale()).
                    apply();
            // Pairs with the registration in onResume, so the receiver is only active while the
            // fragment is resumed.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(labelsReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved keys are applied only now because the view does not exist when onCreate stores
        // them.
        if (this.pendingSelection != null) {
            this.drawingView.setSelectedKeys(this.pendingSelection);
            onSelectionChanged();
        }
        this.pendingSelection = null;
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        refreshDisplay();
        // labelsReceiver listens for the local "generate_labels" broadcast only between onResume
        // and onPause.
        LocalBroadcastManager.getInstance(activity).registerReceiver(this.labelsReceiver,
                new IntentFilter("generate_labels"));
        if (null != listener) {
            // Brings the Info item's checked state in line with whether the host is showing
            // feature info.
            setItemInfoChecked(listener.isFeatureInfoVisible());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        saveSelection(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    public void refreshDisplay() {
        if (drawingView == null) {
            return;
        }
        // Without a project, only the view's caches are invalidated and no layers are set.
        if (project == null) {
            drawingView.invalidateCaches();
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // The zoom-control preference defaults to hidden.
        drawingView.setShowZoomControls(prefs.getBoolean("key_show_zoom", false));
        final int[] layerIds = project.getLayerIds();
        drawingView.setLayerQuery(layerIds);
        final double[] xy = project.getValues();
        drawingView.setRxy(xy);

        // Checks the thematic item for layer id element 1 if MapMenuController has added it;
        // otherwise nothing is checked here.
        MenuItem item = thematicMenuItems.get(layerIds[1]);
        if (item != null) {
            item.setChecked(true);
        }
        refreshThematic();
    }

    /**
     * Restore object selection in the layers
     *
     * @param savedInstanceState State to bring
     */

    public void restoreState(final Bundle savedInstanceState) {
        // Null when saveSelection found nothing selected; onResume then applies nothing.
        this.pendingSelection = savedInstanceState.getLongArray("selection");
        final Activity activity = getActivity();
        // When the view does not exist yet, as during onCreate, the zoom-control step is skipped,
        // and refreshDisplay sets it in onResume.
        if ((activity != null) && (drawingView != null)) {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            drawingView.setShowZoomControls(prefs.getBoolean("key_show_zoom", false));
        }
    }

    /**
     * Selects all given keys, then uses only the first: its high part names the layer type and its
     * int cast the feature id, so a key whose high part is 4 selects the matching feature in the
     * layer of type 4. The first layer of that type also makes the view select that feature, the
     * map state is saved to the project, and the display is refreshed. Null or empty input does
     * nothing.
     */
    public void restoreSelection(long[] keys) {
        if ((null == keys) || (1 > keys.length)) {
            return;
        }
        drawingView.setSelectedKeys(keys);
        int layerId = BitPacking.getHigh(keys[0]);
        List<? extends BaseLayer> layers = drawingView.getLayers();
        if (null != layers) {
            for (BaseLayer layer : layers) {
                if (layer.getType() == layerId) {
                    AbstractFeature feature = layer.createFeature((int) keys[0]);
                    if (null != feature) {
                        this.drawingView.selectFeature(feature);
                    }
                    if (null != this.project) {
                        float[] state = this.drawingView.getMapState();
                        if (null != state) {
                            this.project.setTransform(state);
                        }
                    } else {
                        Log.e("MapFragment", "Could not save state to project");
                    }
                    refreshDisplay();
                    break;
                }
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause.
     */
    final BroadcastReceiver labelsReceiver = new ProjectLayerReceiver(this);

    /**
     * Contract the host activity must implement; onAttach rejects a context that does not.
     */
    public interface MapFragmentListener {

        boolean isFeatureInfoVisible();

        void showSelectedFeatures(List<DrawingView.Selection> selection);

        void hideFeatureInfo();
    }
}
