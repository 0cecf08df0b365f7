/*
 * Switches the map container between the map, the layers list and the tracks list, keeping the map
 * selection in savedMapState while another fragment covers the map and applying it again when
 * moveMap shows the map. Menu items either show a toast for features this build lacks, start
 * ExportTrackService to write the selected track as GPX or KML, or put the layers or tracks
 * fragment over the map on the back stack. onResume chooses what to reload from whichever list
 * fragment is present, and otherwise shows the map or the locked-project fragment according to the
 * project's lock state. When the location service is ready it is made unlimited, given the project
 * and bound to the map fragment as its callback; on release that callback is cleared.
 */
package com.galmelor.pointer.edu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.schema.TableSchema;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.edu.ui.fragments.LayersFragment;
import com.galmelor.pointer.edu.ui.fragments.MapFragment;
import com.galmelor.pointer.edu.ui.fragments.TracksFragment;
import com.galmelor.pointer.lib.services.ExportTrackService;
import com.galmelor.pointer.lib.services.UtmLocationService;
import com.galmelor.pointer.lib.ui.LocationMapActivity;
import com.galmelor.pointer.lib.ui.fragments.BaseLayersFragment;
import com.galmelor.pointer.lib.ui.fragments.LocationMapFragment;
import com.galmelor.pointer.lib.ui.fragments.LockedProjectFragment;
import com.galmelor.pointer.lib.ui.fragments.SelectedFeaturesFragment;
import com.galmelor.pointer.lib.ui.fragments.TableListFragment;

/**
 * Mapping activity implementation.
 *
 */
public class MapActivity extends LocationMapActivity implements LocationMapFragment.LocationMapFragmentHost, BaseLayersFragment.LayerListHost, TracksFragment.ProjectProvider {

    /**
     * Creates the layers fragment instance.
     *
     * @return the layers fragment instance.
     */
    @Override
    protected BaseLayersFragment createLayersFragment() {
        // A new instance is built on each call, so every display of the layers list starts from
        // its own fragment.
        return new LayersFragment();
    }

    /**
     * Shows the map fragment and restores its saved state. The coordinates are not used here.
     * @param locXY x and y components of the location coordinates.
     * @param setAtMax true to set the map at the maximum resolution, false otherwise.
     */
    @Override
    protected void moveMap(float[] locXY, boolean setAtMax) {
        // The map fragment is looked up by tag so an existing instance and its state are reused.
        FragmentManager fm = getSupportFragmentManager();
        MapFragment mapFragment = (MapFragment) fm.findFragmentByTag("MapFragment");
        if (mapFragment == null) {
            // Without a map fragment, the map and the selected-features fragment are both created
            // and committed in two separate transactions under fixed tags that later lookups rely
            // on.
            mapFragment = new MapFragment();
            fm.beginTransaction().replace(R.id.frameMapContainer, mapFragment, "MapFragment").commit();
            SelectedFeaturesFragment selectedFeatures = new SelectedFeaturesFragment();
            fm.beginTransaction().replace(R.id.frameSelectedFeaturesContainer, selectedFeatures, "SelectedFeatures").commit();
        }
        // savedMapState is set only while layers or tracks cover the map. The map is refreshed
        // before that state is applied.
        if (savedMapState != null) {
            mapFragment.refreshDisplay();
            mapFragment.restoreState(savedMapState);
        }
        // The selected-features panel follows featureInfoVisible each time the map is shown.
        selectedFeaturesContainer.setVisibility(featureInfoVisible ? View.VISIBLE : View.GONE);
        // Clearing the saved state stops a later call from restoring a stale selection, and lets
        // the next layers or tracks display save a fresh one.
        savedMapState = null;
    }

    /**
     * Returns the location service instance.
     *
     * @return the location service instance.
     */
    @Override
    public UtmLocationService getLocationService() {
        return utmLocationService;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm;
        // Every handled item returns true; other ids go to the base class.
        switch (item.getItemId()) {
            case R.id.itemMapRecordArea:
            case R.id.itemTracksUpload:
            case R.id.itemTracksUploadAll:
            case R.id.itemTracksRename:
            case R.id.itemTracksShareCopyToProject:
                // These five items only show a long toast and make no other change.
                Toast.makeText(this, R.string.available_only_in_full_version, Toast.LENGTH_LONG).show();
                return true;
            case R.id.itemTracksShareToGpx:
                fm = getSupportFragmentManager();
                // Export runs only when the tracks fragment can be found by its tag; otherwise the
                // item is still reported as handled and nothing happens.
                TracksFragment tracksFragment = (TracksFragment) fm.findFragmentByTag("TracksFragment");
                if (tracksFragment != null) {
                    Intent intent = new Intent(this, ExportTrackService.class);
                    // The export service gets the project id, the selected track id (the low 32 bits
                    // of the packed list id, read as an int) and the file extension, which picks the
                    // output format.
                    intent.putExtra("com.galmelor.pointer.project_id", project.getProjectId())
                            .putExtra("com.galmelor.pointer.track_id", (int) tracksFragment.getSelectedTrackId())
                            .putExtra("com.galmelor.pointer.type", ".gpx");
                    // The export runs in the service, and the toast points the user to the
                    // notification for its progress.
                    startService(intent);
                    Toast.makeText(this, getString(R.string.check_the_notification_for_progress), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.itemTracksShareToKml:
                fm = getSupportFragmentManager();
                tracksFragment = (TracksFragment) fm.findFragmentByTag("TracksFragment");
                if (tracksFragment != null) {
                    Intent intent = new Intent(this, ExportTrackService.class);
                    intent.putExtra("com.galmelor.pointer.project_id", project.getProjectId())
                            .putExtra("com.galmelor.pointer.track_id", (int) tracksFragment.getSelectedTrackId())
                            .putExtra("com.galmelor.pointer.type", ".kml");
                    startService(intent);
                    Toast.makeText(this, getString(R.string.check_the_notification_for_progress), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.itemMapLayers:
                fm = getSupportFragmentManager();
                LocationMapFragment mapFragment = (MapFragment) fm.findFragmentByTag("MapFragment");
                if (mapFragment != null) {
                    // A selection saved earlier is kept rather than overwritten, so the first
                    // saved state survives repeated openings of the layers list.
                    if (savedMapState == null) {
                        // The capacity of 2 is only an initial size hint for the Bundle.
                        savedMapState = new Bundle(2);
                        mapFragment.saveSelection(savedMapState);
                    }
                }
                Fragment layers = createLayersFragment();
                Bundle args = new Bundle(1);
                args.putInt("com.galmelor.pointer.project_id", project.getProjectId());

                // Opening the layers list drops any search state, and the user is told the results
                // were reset.
                if (searchState != null) {
                    searchState = null;
                    Toast.makeText(this, getString(R.string.search_results_reset), Toast.LENGTH_SHORT).show();
                }

                layers.setArguments(args);
                // Adding to the back stack lets Back return from the layers list to the map
                // container.
                fm.beginTransaction().replace(R.id.frameMapContainer, layers, "LayersFragment").addToBackStack(null).commit();
                selectedFeaturesContainer.setVisibility(View.GONE);
                return true;
            case R.id.itemMapManageTracks:
                fm = getSupportFragmentManager();
                mapFragment = (MapFragment) fm.findFragmentByTag("MapFragment");
                if (mapFragment != null) {
                    // Unlike the layers case, the tracks item saves a new selection each time,
                    // replacing any earlier one.
                    savedMapState = new Bundle(2);
                    mapFragment.saveSelection(savedMapState);
                }
                selectedFeaturesContainer.setVisibility(View.GONE);

                TracksFragment trakers = (TracksFragment) fm.findFragmentByTag("TracksFragment");
                // An existing tracks fragment is reused; a new one is made only when none is
                // tagged.
                if (trakers == null) {
                    trakers = new TracksFragment();
                }
                fm.beginTransaction().replace(R.id.frameMapContainer, trakers, "TracksFragment").addToBackStack(null).commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The three list fragments are checked in the order layers, tables, tracks, and only the
        // first one found is handled.
        FragmentManager fm = getSupportFragmentManager();
        LayersFragment layers = (LayersFragment) fm.findFragmentByTag("LayersFragment");
        TableListFragment tables = (TableListFragment) fm.findFragmentByTag("TableListFragment");
        TracksFragment trakers = (TracksFragment) fm.findFragmentByTag("TracksFragment");
        // The panel is hidden first; only the map branch below turns it back on from
        // featureInfoVisible.
        if (selectedFeaturesContainer != null) {
            selectedFeaturesContainer.setVisibility(View.GONE);
        }
        if (layers != null) {
            if (layers.isAdded() && !layers.isDetached()) {
                // The list is reloaded only while the fragment is attached and added.
                layers.loadLayers(-1);
            }
        } else if (tables != null) {
            if (tables.isAdded() && !tables.isDetached()) {
                tables.reloadTables();
            }
        } else if (trakers != null) {

        } else {
            // A PRESENT lock state shows the map; any other state removes the map fragment and
            // shows the locked-project fragment.
            if (project.getState() == TableSchema.LockState.PRESENT) {
                LockedProjectFragment lockedProjectFragment = (LockedProjectFragment) fm.findFragmentByTag("LockedProjectFragment");
                if (lockedProjectFragment != null) {
                    fm.beginTransaction().remove(lockedProjectFragment).commit();
                }
                // Null coordinates are passed because moveMap does not use them.
                moveMap(null, false);
                selectedFeaturesContainer.setVisibility(featureInfoVisible ? View.VISIBLE : View.GONE);
            } else {
                MapFragment mapFragment = (MapFragment) fm.findFragmentByTag("MapFragment");
                if (mapFragment != null) {
                    fm.beginTransaction().remove(mapFragment).commit();
                }
                showLockedProjectFragment();
            }
        }

    }

    @Override
    protected void onServiceReady() {
        // The project screen lifts the limit and hands the current project to the service before
        // any callback is set.
        utmLocationService.setLimited(false);
        utmLocationService.setProject(project);
        FragmentManager fm = getSupportFragmentManager();
        MapFragment mapFragment = (MapFragment) fm.findFragmentByTag("MapFragment");
        if (mapFragment != null) {
            // The map fragment receives location updates; if it is not yet added, only a warning
            // is logged and no callback is set.
            utmLocationService.setCallback(mapFragment);
        } else {
            Log.w("MapActivity", "Location service callback not bound to map fragment");
        }
    }

    @Override
    protected void onServiceReleased() {
        if (utmLocationService != null) {
            // The cast picks the LocationCallback overload of setCallback for the null argument.
            utmLocationService.setCallback((UtmLocationService.LocationCallback) null);
        }
    }

    /**
     * The host callbacks below have empty bodies, except track renaming.
     */
    @Override
    public void onMapFragmentReady() {

    }

    @Override
    public void onLayerSelected(long tblId, String tblName) {

    }

    @Override
    public void onNameConfirmed(String name, boolean emptyNameConfirmed) {

    }

    @Override
    public void onTrackRenamed(String oldName, boolean emptyNameConfirmed, String newName) {
        // Renaming a track only shows the same long toast as the other menu items this build does
        // not offer.
        Toast.makeText(this, R.string.available_only_in_full_version, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNameCancelled() {

    }

    @Override
    public void onRenameCancelled() {

    }
}
