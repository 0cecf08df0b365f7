/*
 * Loads everything the map's drawing view needs on a background thread and hands it over on the UI
 * thread. refreshThematic cancels any pending LoadMapDataTask and starts a new one; the task's
 * constructor shows the progress bar, so it has to be created on the UI thread. The background
 * step clears availableLayerIds, builds the UTM zone from the project's zone string, and builds a
 * track layer when the project is open and has a current id. It then walks the renderers,
 * collecting label ids for polygon layers and a text-style index for text-label point layers.
 * onPostExecute passes layers, track, text styles and viewport to the drawing view and enables the
 * thematic menu items whose ids were collected.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.support.v4.util.SparseArrayCompat;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import cache.AttributeCache.AttributeType;
import drawing.feature.AbstractFeature.FeatureType;
import app.layer.cache.LayerInfo;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.layers.TrackLayer;
import com.galmelor.pointer.lib.projections.utm.UtmZone;
import com.galmelor.pointer.lib.ui.fragments.LocationMapFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class MapFragment extends LocationMapFragment {

    private static class LoadMapDataTask extends AsyncTask<Void, Void, List<? extends BaseLayer>> {

        /**
         * Stays null when no track is shown or building it fails; the drawing view then receives
         * null.
         */
        private TrackLayer trackLayer = null;

        /**
         * Maps a renderer's type to an index built from that renderer's table rows, taking column
         * 2 as key and column 3 as value.
         */
        private SparseArrayCompat<SparseArrayCompat<Integer>> layersTextStyles = new SparseArrayCompat<>();

        private final WeakReference<MapFragment> fragmentRef;

        LoadMapDataTask(MapFragment fragment) {

            fragmentRef = new WeakReference<MapFragment>(fragment);

            // The constructor touches a view, so the task must be constructed on the UI thread.
            fragment.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<? extends BaseLayer> doInBackground( Void... arg0 ) {

            MapFragment fragment = fragmentRef.get();
            if ( null == fragment ) {
                return null;
            }

            // Cleared so ids collected by an earlier load do not stay enabled.
            fragment.availableLayerIds.clear();

            // zone & layers
            String csWkt = fragment.project.getZone();

            try {
                // A zone string that UtmZone cannot parse leaves zone null instead of failing the
                // whole load.
                fragment.zone = new UtmZone(csWkt);
            } catch (Exception e) {
                e.printStackTrace();
                // failed to create UTM zone, make it null
                fragment.zone = null;
            }

            fragment.trackId = fragment.project.getCurrentId();

            fragment.showTrack = fragment.project.isOpen();
            // A track layer is built only when the project is open and the current id is not -1.
            if ( fragment.showTrack && ( -1 != fragment.trackId ) ) {
                try {
                    trackLayer = new TrackLayer(fragment.project, "_track", fragment.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                    trackLayer = null;
                }
            }

            Log.v("MapFragment", "CS Zone " + fragment.zone);

            List<? extends BaseLayer> layerRenderers = fragment.project.getRenderers();
            if ( null != layerRenderers ) {
                for ( BaseLayer renderer : layerRenderers ) {
                    // set layer and label indexes to present layer
                    if ( FeatureType.POLYGON == renderer.getStyle()
                         && LayerInfo.LayerType.UNKNOWN != renderer.getRenderMode() ) {
                        // Each tile id is mapped to the renderer's type; if two renderers share an
                        // id, say 5, the later renderer's type overwrites the earlier one.
                        int[] labelIds = renderer.getTileIds();

                        if ( null != labelIds && 0 != labelIds.length ) {
                            for ( int labelId : labelIds ) {
                                fragment.availableLayerIds.put(labelId,
                                    Integer.valueOf(renderer.getType()));
                            }
                        }
                    } else if ( FeatureType.POINT.equals(renderer.getStyle())
                                && AttributeType.TEXTLABEL.equals(renderer.open()) ) {
                        // load label types
                        Cursor cursor = fragment.project.queryTableRows(renderer.getType());
                        if ( null != cursor ) {
                            try {
                                // Sized to the row count; a key repeated across rows keeps the
                                // last row's value.
                                SparseArrayCompat<Integer> index = new SparseArrayCompat<Integer>(cursor
                                    .getCount());

                                while ( cursor.moveToNext() ) {
                                    index.put(cursor.getInt(2), Integer.valueOf(cursor
                                        .getInt(3)));
                                }

                                layersTextStyles.put(renderer.getType(), index);

                            } finally {
                                // Closing in finally releases the cursor even when reading a row
                                // throws.
                                cursor.close();
                            }
                        }
                    }

                }
            }

            // The list is returned as is, even null, and onPostExecute handles null and empty
            // lists.
            return layerRenderers;
        }

        @Override
        protected void onPostExecute( List<? extends BaseLayer> result ) {

            MapFragment fragment = fragmentRef.get();
            // A task cancelled by refreshThematic gets onCancelled from AsyncTask instead of this
            // method, so only the latest task's results reach the view.
            if ( null == fragment || !fragment.isAdded() || fragment.isDetached()
                 || fragment.isRemoving() ) {
                return;
            }

            // Cleared so the next refreshThematic has no finished task to cancel.
            fragment.loadTask2 = null;

            // disable all items
            for ( int i = 0; i < fragment.thematicMenuItems.size(); i++ ) {
                fragment.thematicMenuItems.valueAt(i).setEnabled(false);
            }

            // With no layers the thematic item is disabled and the features panel hidden.
            if ( null == result || 1 > result.size() ) {
                if ( null != fragment.thematicItem ) {
                    fragment.thematicItem.setEnabled(false);
                }

                if ( null != fragment.listener ) {
                    fragment.listener.hideFeatureInfo();
                }
            } else {
                if ( null != fragment.thematicItem ) {
                    fragment.thematicItem.setEnabled(true);
                }
            }

            fragment.drawingView.setShowTrack(fragment.showTrack);
            // The layers are passed even when null or empty, with the track layer from the
            // background step.
            fragment.drawingView.setLayers(result, trackLayer, null, null);

            Log.d("MapFragment", "TrackLayer " + trackLayer);

            fragment.drawingView.setLayersTextStylesVisibility(layersTextStyles);

            if ( null != fragment.showTrackItem ) {
                // Track items exist only once the options menu has been created, and are enabled
                // only when there is a current track id.
                fragment.showTrackItem.setEnabled(( -1 != fragment.trackId ));
                fragment.showTrackOnMapsItem.setEnabled(( -1 != fragment.trackId ));
                fragment.showTrackItem.setChecked(fragment.showTrack);
            }

            fragment.drawingView.setMapState(fragment.project.getViewport());

            // If availableLayerIds holds keys 3 and 7 but thematicMenuItems has an item only for
            // 3, only item 3 is enabled.
            for ( int i = 0; i < fragment.availableLayerIds.size(); i++ ) {
                int layerIndex = fragment.availableLayerIds.keyAt(i);
                MenuItem item = fragment.thematicMenuItems.get(layerIndex);
                if ( null != item ) {
                    item.setEnabled(true);
                }
            }
        }
    }

    /**
     * The most recent load; refreshThematic cancels it before replacing it.
     */
    private LoadMapDataTask loadTask2 = null;

    @Override
    protected void refreshThematic() {

        // generate layers and populate map view
        AsyncTask<Void, Void, List<? extends BaseLayer>> task = loadTask2;
        if ( null != task ) {
            // cancel(false) lets a running background step finish but stops its result from
            // reaching onPostExecute.
            task.cancel(false);
        }

        loadTask2 = new LoadMapDataTask(this);
        loadTask2.execute();
    }

    /**
     * No handling for save-progress events here.
     */
    @Override
    public void onSaveProgress( int event, int coord, boolean withRange ) {

    }

    /**
     * No handling for time updates here.
     */
    @Override
    public void onTimeUpdate( long pointId ) {

    }

}
