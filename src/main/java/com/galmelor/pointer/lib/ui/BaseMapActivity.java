/*
 * Abstract base activity that hosts the map fragment (tagged "MapFragment") and, from the options
 * menu, swaps the map container for a layers or table list fragment, then brings the map back on
 * Up navigation. It keeps featureInfoVisible in step with the selected-features panel: the value
 * is restored from instance state or the shared preference in onCreate, toggled from the menu, and
 * written back from the panel's real visibility in onStop. Search results arrive in
 * onActivityResult under request code 1, which stores the search parameters in searchState for the
 * next search and pushes the returned ids into the map fragment's selection. The project comes
 * from the application object, and subclasses supply the layers fragment and the map movement.
 */
package com.galmelor.pointer.lib.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.drawing.view.DrawingView;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.ui.fragments.BaseLayersFragment;
import com.galmelor.pointer.lib.ui.fragments.BaseMapFragment;
import com.galmelor.pointer.lib.ui.fragments.SelectedFeaturesFragment;
import com.galmelor.pointer.lib.ui.fragments.TableListFragment;

import java.util.List;

/**
 * Main map activity.
 */
public abstract class BaseMapActivity extends ServiceBoundActivity implements
        SelectedFeaturesFragment.SelectedFeaturesListener,
        BaseMapFragment.MapFragmentListener, TableListFragment.TableListProjectProvider {

    /**
     * Panel that holds the SelectedFeaturesFragment; it is hidden whenever the map container is
     * replaced by a layers or table list.
     */
    protected FrameLayout selectedFeaturesContainer;
    /**
     * Whether the selected-features panel should show; kept across recreation under
     * "show_feature_info" and across fresh starts through the "selected_features_list_visible"
     * preference.
     */
    protected boolean featureInfoVisible;
    /**
     * Active project taken from the application in onCreate; when it is null the activity
     * finishes.
     */
    protected ProjectBase project;
    /**
     * Map selection snapshot, taken only while this is still null, so after the first switch to
     * layers or tables later switches do not overwrite it.
     */
    protected Bundle savedMapState = null;
    /**
     * Parameters of the last successful search, replayed as extras when search is opened again and
     * kept across recreation under the "search" key.
     */
    protected Bundle searchState = null;


    /**
     * Opens the feature info screen, passing the layer's type as the layer id and the feature's id
     * as the row id.
     */
    @Override
    public void onFeatureClicked(DrawingView.Selection f) {
        Intent selectIntent = new Intent(this, FeatureInfoActivity.class);
        selectIntent.putExtra("com.galmelor.pointer.layer_id", f.getLayer().getType());
        selectIntent.putExtra("com.galmelor.pointer.row_id", f.getFeature().getId());
        startActivity(selectIntent);

    }

    /**
     * Сокрыть информацию
     */
    @Override
    public void hideFeatureInfo() {
        // The container can be null if the layout has no such frame; the flag is cleared either
        // way.
        if (selectedFeaturesContainer != null) {
            selectedFeaturesContainer.setVisibility(View.GONE);
        }
        featureInfoVisible = false;
    }

    @Override
    public boolean isFeatureInfoVisible() {
        return featureInfoVisible;
    }


    /**
     * Hook that runs after Up navigation returns to the map; onSupportNavigateUp passes a null
     * center together with the layers fragment's isChoiceRestored result.
     */
    protected abstract void moveMap(float[] mRestoreCenter, boolean mChoiceRestored);

    /**
     * Opens the map services screen for the current selection, or offers to install
     * Google Maps when it is missing.
     */
    @Override
    public void onSelectionCleared() {
        BaseMapFragment mf = (BaseMapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment");
        if (null == mf) {
            return;
        }
        long[] selection = mf.getSelectionIds();
        float[] worldView = mf.getWorldView();
        // Both the selection ids and the world view must be present; if either is null the tap is
        // only logged.
        if (selection != null && worldView != null) {
            try {
                // getApplicationInfo throws NameNotFoundException when Google Maps is not
                // installed, so this call serves as the presence check and sends control to the
                // install dialog.
                getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
                Intent results = new Intent(this, MapServicesActivity.class)
                        .putExtra("com.galmelor.pointer.selection", selection)
                        .putExtra("com.galmelor.pointer.center_to_location", worldView);
                // The location flag is added only when utmLocationService is set, so the services
                // screen may receive no location extra at all.
                if (null != utmLocationService) {
                    results.putExtra("com.galmelor.pointer.my_location_enabled", utmLocationService.isEnabled());
                }
                startActivityForResult(results, 2);
            } catch (PackageManager.NameNotFoundException e) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.google_maps_required)
                        .setCancelable(true)
                        .setNegativeButton(android.R.string.no, new BaseMapCancelListener(this))
                        .setPositiveButton(android.R.string.yes, new GoogleMapsInstallListener(this))
                        .show();
            }
        } else {
            Log.e("MapActivity", "Wow! That was really fast tapping");
        }
    }

    /**
     * Non-OK results are dropped before the request code is checked; code 1 is the search screen
     * started from the menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // search request
            case 1: {
                if (null == data) {
                    return;
                }
                long[] result = data.getLongArrayExtra("com.galmelor.pointer.result");
                // Each missing int extra becomes -1 and a missing ident becomes null; the bundle
                // is kept even when the map fragment is gone, so the next search still gets these
                // values.
                searchState = new Bundle(6);
                searchState.putInt("com.galmelor.pointer.table_id",
                        data.getIntExtra("com.galmelor.pointer.table_id", -1));
                searchState.putInt("com.galmelor.pointer.field",
                        data.getIntExtra("com.galmelor.pointer.field", -1));
                searchState.putInt("com.galmelor.pointer.selection",
                        data.getIntExtra("com.galmelor.pointer.selection", -1));
                searchState.putInt("com.galmelor.pointer.selected_fragment",
                        data.getIntExtra("com.galmelor.pointer.selected_fragment", -1));
                searchState.putInt("com.galmelor.pointer.page",
                        data.getIntExtra("com.galmelor.pointer.page", -1));
                searchState.putString("com.galmelor.pointer.ident",
                        data.getStringExtra("com.galmelor.pointer.ident"));
                BaseMapFragment mf = (BaseMapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment");
                if (null == mf) {
                    break;
                }
                // Applies the returned row ids as the map's selection, then asks the user to press
                // search again.
                mf.restoreSelection(result);

                Toast.makeText(this, R.string.press_search_again, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * With back stack entries, any table list is removed first; if no map fragment is left, the
     * activity finishes rather than popping to an empty container.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            TableListFragment tl = (TableListFragment) fm.findFragmentByTag("TableListFragment");
            if (null != tl) {
                fm.beginTransaction().remove(tl).commit();
            }
            if (null == fm.findFragmentByTag("MapFragment")) {
                finish();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createProvider may return null, meaning there is no task to run.
        AsyncTask task = ((PointerApp) getApplication())
                .createProvider(this, new BaseMapActivityCallback(this));
        if (null != task) {
            task.execute(new Void[0]);
        }
        // The layout must be set before the container lookup below, or findViewById would find
        // nothing.
        setContentView(R.layout.activity_map);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        selectedFeaturesContainer = (FrameLayout) findViewById(R.id.frameSelectedFeaturesContainer);
        // Saved instance state takes priority over the stored preference, so a rotation keeps the
        // current toggle rather than the last value saved in onStop.
        if (savedInstanceState != null) {
            featureInfoVisible = savedInstanceState.getBoolean("show_feature_info", false);
            searchState = savedInstanceState.getBundle("search");

        } else {
            featureInfoVisible = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getBoolean("selected_features_list_visible", false);
        }

        project = ((PointerApp) getApplication()).getProject();
        if (project == null) {
            Toast.makeText(this, R.string.could_not_get_active_project,
                    Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Creates the panel fragment on first use and then flips the flag; for example, false
            // becomes true, the map's item is checked, and the container becomes VISIBLE.
            case R.id.itemMapItemInfo: {
                FragmentManager fm = getSupportFragmentManager();
                BaseMapFragment mf = (BaseMapFragment) fm.findFragmentByTag("MapFragment");
                SelectedFeaturesFragment sf = (SelectedFeaturesFragment) fm.findFragmentByTag("SelectedFeatures");
                if (null == sf) {
                    sf = new SelectedFeaturesFragment();
                    fm.beginTransaction()
                            .replace(R.id.frameSelectedFeaturesContainer, sf, "SelectedFeatures")
                            .commit();
                }
                featureInfoVisible = !featureInfoVisible;
                if (null != mf) {
                    mf.setItemInfoChecked(featureInfoVisible);
                }
                selectedFeaturesContainer
                        .setVisibility(featureInfoVisible ? View.VISIBLE : View.GONE);
                return true;
            }
            // Saves the map selection once, then reuses an existing layers fragment or builds one
            // through the subclass with the project id as its argument.
            case R.id.itemTablesShowLayers: {
                FragmentManager fm = getSupportFragmentManager();
                BaseMapFragment mf = (BaseMapFragment) fm.findFragmentByTag("MapFragment");
                if (null != mf) {
                    if (null == savedMapState) {
                        savedMapState = new Bundle(2);
                        mf.saveSelection(savedMapState);
                    }
                }
                BaseLayersFragment tf = (BaseLayersFragment) fm.findFragmentByTag("LayersFragment");
                if (null == tf) {
                    tf = createLayersFragment();
                    Bundle args = new Bundle(1);
                    args.putInt("com.galmelor.pointer.project_id", project.getProjectId());
                    tf.setArguments(args);
                }
                // The selected-features panel is hidden so that it does not overlap the layers
                // list that replaces the map.
                selectedFeaturesContainer.setVisibility(View.GONE);
                fm.beginTransaction()
                        .replace(R.id.frameMapContainer, tf, "LayersFragment")
                        .commit();

                return true;
            }
            case R.id.itemMapSettings: {
                startActivity(new Intent(this, MapSettingsActivity.class));
                return true;
            }
            // Passes the previous search parameters back in so the search screen can start from
            // them; results come back as request code 1.
            case R.id.itemMapSearch: {
                Intent searchIntent = new Intent(this, SearchActivity.class);
                if (null != searchState) {
                    searchIntent.putExtras(searchState);
                }
                startActivityForResult(searchIntent, 1);
                return true;
            }
            // Same flow as the layers item, but the table list gets no arguments; it can obtain
            // the project through getProject, since this activity is its TableListProjectProvider.
            case R.id.itemLayerData: {
                FragmentManager fm = getSupportFragmentManager();
                BaseMapFragment mf = (BaseMapFragment) fm.findFragmentByTag("MapFragment");
                if (null != mf) {
                    if (null == savedMapState) {
                        savedMapState = new Bundle(2);
                        mf.saveSelection(savedMapState);
                    }
                }
                TableListFragment tf = (TableListFragment) fm.findFragmentByTag("TableListFragment");
                if (null == tf) {
                    tf = new TableListFragment();
                }
                selectedFeaturesContainer.setVisibility(View.GONE);
                fm.beginTransaction()
                        .replace(R.id.frameMapContainer, tf, "TableListFragment")
                        .commit();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }

    }


    /**
     * The feature info flag is saved only while a map fragment exists; otherwise onCreate reads
     * the default false.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        FragmentManager fm = getSupportFragmentManager();
        BaseMapFragment mf = (BaseMapFragment) fm.findFragmentByTag("MapFragment");
        if (null != mf) {
            outState.putBoolean("show_feature_info", featureInfoVisible);
        }
        if (null != searchState) {
            outState.putBundle("search", searchState);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * Stores the container's actual visibility rather than the flag, and a fresh onCreate reads
     * this value back.
     */
    @Override
    protected void onStop() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        sp.edit().putBoolean("selected_features_list_visible",
                selectedFeaturesContainer.getVisibility() == View.VISIBLE).apply();
        super.onStop();
    }

    /**
     * Asks the map fragment to react to a changed selection; nothing happens if it is absent.
     */
    @Override
    public void refreshSelection() {
        BaseMapFragment mf = (BaseMapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment");
        if (null != mf) {
            mf.onSelectionChanged();
        }
    }

    /**
     * Called only when no fragment tagged "LayersFragment" exists yet; the caller sets the project
     * id argument on the result.
     */
    protected abstract BaseLayersFragment createLayersFragment();

    /**
     * Removes any layers or table list fragment, pops the back stack and moves the map using
     * whether the layers fragment restored its choice; with an empty back stack the default Up
     * handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            boolean mChoiceRestored = false;
            BaseLayersFragment tf = (BaseLayersFragment) fm.findFragmentByTag("LayersFragment");
            if (null != tf) {
                mChoiceRestored = tf.isChoiceRestored();
                fm.beginTransaction().remove(tf).commit();
            }
            TableListFragment tlf = (TableListFragment) fm.findFragmentByTag("TableListFragment");
            if (null != tlf) {
                fm.beginTransaction().remove(tlf).commit();
            }
            fm.popBackStack();
            moveMap(null, mChoiceRestored);
            return true;
        }
        return super.onSupportNavigateUp();
    }


    /**
     * Results are dropped when the panel fragment has not been created yet, since it is only
     * created from the info menu item.
     */
    @Override
    public void showSelectedFeatures(List<DrawingView.Selection> results) {
        SelectedFeaturesFragment fragment = (SelectedFeaturesFragment) getSupportFragmentManager()
                .findFragmentByTag("SelectedFeatures");
        Log.d("MapActivity", "selection fragment " + fragment);
        if (null == fragment) {
            return;
        }
        fragment.setFeatures(results);
    }


    /**
     * Supplies the project to TableListFragment; it is null only when onCreate has already called
     * finish.
     */
    @Override
    public ProjectBase getProject() {
        return project;
    }
}
