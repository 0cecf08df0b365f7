/*
 * Shows the project's layers as a checkable list in which each row has a visibility toggle and
 * buttons that move the layer up or down. loadLayers starts a LoadLayersTask only when none is
 * pending, with the loadTask field as the guard; the task clears that field when it finishes. In
 * the background it reads the layer list from the application's project; on the UI thread it
 * builds a fresh LayerAdapter, shows the list, re-checks a row and sets the title from the host's
 * project. The layer-properties menu item is enabled only while some row is checked, and choosing
 * it just shows a toast.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.layers.LayerSettings;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.ui.fragments.BaseLayersFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class LayersFragment extends BaseLayersFragment {

    /**
     * Wrapper to keep references to the views for each row.
     *
     */
    private class ViewHolder {

        TextView nameView;

        TextView featureTypeView;

        CheckBox visibleCheckBox;

        ImageButton aboveButton;

        ImageButton belowButton;
    }

    class LayerAdapter extends ArrayAdapter<LayerSettings> {

        final LayersFragment layersFragment = LayersFragment.this;

        LayerAdapter( Context context, List<LayerSettings> objects ) {

            super(context, R.layout.layout_layer_item, objects);
        }

        /**
         * Ids follow the layer rather than the row position, which is what hasStableIds promises;
         * a missing item gives -1.
         */
        @Override
        public long getItemId( int i ) {

            LayerSettings item = getItem(i);

            return ( null == item ? -1 : item.getLayerId() );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            ViewHolder viewHolder;

            LayerSettings item = getItem(position);
            // A null item leaves the row view exactly as passed in.
            if ( null != item ) {
                if ( null == convertView ) {
                    // attachToRoot is false because the ListView adds the row itself.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_layer_item,
                        parent,
                        false);

                    viewHolder = new ViewHolder();
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewLayerItemName);
                    viewHolder.featureTypeView = (TextView) convertView
                        .findViewById(R.id.textViewLayerItemFeatureType);
                    viewHolder.visibleCheckBox = (CheckBox) convertView
                        .findViewById(R.id.checkBoxLayerItemVisible);
                    viewHolder.aboveButton = (ImageButton) convertView
                        .findViewById(R.id.imageButtonLayerItemAbove);
                    viewHolder.belowButton = (ImageButton) convertView
                        .findViewById(R.id.imageButtonLayerItemBellow);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Every field and listener is rebound on each call, since a recycled view still
                // carries the previous row's data and listeners.
                viewHolder.nameView.setText(item.getName());
                viewHolder.featureTypeView.setText(getString(R.string.layer_type_role, item.getGeometryType()
                    .toString(), item.getDrawMode().name()));
                viewHolder.visibleCheckBox.setChecked(item.isVisible());
                viewHolder.visibleCheckBox.setOnCheckedChangeListener(new LayersVisibilityListener(this, item));
                // The first row cannot move up and the last cannot move down; with three rows,
                // position 0 has above disabled and position 2 has below disabled, because 2 < 3 -
                // 1 is false.
                viewHolder.aboveButton.setEnabled(position > 0);
                viewHolder.belowButton.setEnabled(position < getCount() - 1);
                // The listeners capture the position at bind time; a reload builds a new adapter
                // instead of shifting these positions.
                viewHolder.aboveButton.setOnClickListener(new MoveUpListener(this, position));
                viewHolder.belowButton.setOnClickListener(new MoveDownListener(this, position));

            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    private static class LoadLayersTask extends AsyncTask<Void, Void, List<LayerSettings>> {

        /**
         * Row to check after loading, or -1 (ListView.INVALID_POSITION) for none, unless the
         * fragment's selectedPosition is pending.
         */
        private final int position;
        private final WeakReference<LayersFragment> fragmentRef;

        LoadLayersTask( int p, LayersFragment layersFragment) {

            position = p;
            fragmentRef = new WeakReference<LayersFragment>(layersFragment);
        }

        @Override
        protected List<LayerSettings> doInBackground( Void... params ) {

            LayersFragment fragment = fragmentRef.get();
            if ( null == fragment ) {
                return null;
            }

            Activity activity = fragment.getActivity();

            if ( null == activity ) {
                return null;
            }

            ProjectBase project = ( (PointerApp) activity.getApplication() ).getProject();
            if ( null == project ) {
                return null;
            }

            return project.getLayers();
        }

        @Override
        protected void onPostExecute( List<LayerSettings> results ) {
            LayersFragment fragment = fragmentRef.get();
            if ( null == fragment ) {
                return;
            }

            // The guard is cleared before the attachment checks, so a later loadLayers can start
            // again even when this result is discarded.
            fragment.loadTask = null;
            Activity activity = fragment.getActivity();
            if ( null == results || null == activity || !fragment.isAdded() || fragment.isDetached()
                 || fragment.isRemoving() ) {
                return;
            }

            // Each load replaces the adapter with a new one built from the fresh list.
            fragment.setListAdapter(fragment.new LayerAdapter(activity, results));
            fragment.setListShown(true);

            // A pending selectedPosition takes precedence over position and is used only once:
            // resetting it to -1 makes later reloads fall back to position.
            if ( -1 != fragment.selectedPosition ) {
                fragment.getListView().setItemChecked(fragment.selectedPosition, true);
                fragment.selectedPosition = -1;
            } else if ( -1 != position ) {
                fragment.getListView().setItemChecked(position, true);
            }

            // The title uses the host's project and is left unchanged when there is no host or
            // project.
            ProjectBase project = fragment.getProject();
            if ( null != project ) {
                activity
                    .setTitle(activity.getString(R.string.title_activity_layers, project.getName()));
            }
        }
    }

    /**
     * Non-null while a load is pending; loadLayers uses it to skip starting a second task.
     */
    private LoadLayersTask loadTask = null;

    final ProjectBase getProject() {

        // host is copied to a local so the null check and the call use the same reference.
        BaseLayersFragment.LayerListHost layerHost = host;
        if ( null == layerHost ) {
            return null;
        }

        return layerHost.getProject();
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

        inflater.inflate(R.menu.menu_layers, menu);

        // Kept so onListItemClick can enable or disable it; it stays null until the options menu
        // is created.
        optionsMenuItem = menu.findItem(R.id.itemLayerProperties);
    }

    @Override
    public void onListItemClick( ListView listView, View view, int position, long id ) {

        // The item follows whether any row is checked in the list, not which row was clicked.
        boolean enabled = getListView().getCheckedItemPosition() != ListView.INVALID_POSITION;
        if ( null != optionsMenuItem ) {
            optionsMenuItem.setEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        switch (item.getItemId()) {
        case R.id.itemLayerProperties:
            // Returning true marks the selection as handled, so the base class never sees this
            // item.
            Toast.makeText(getActivity(), R.string.not_available_in_this_version, Toast.LENGTH_LONG)
                .show();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // A resume reloads with no explicit row to check; a pending selectedPosition still wins in
        // onPostExecute.
        loadLayers(ListView.INVALID_POSITION);
    }

    public void loadLayers( int position ) {

        // A call made while a load is pending is dropped, including its position argument.
        if ( null == loadTask ) {
            loadTask = new LoadLayersTask(position, this);
            loadTask.execute();
        }
    }
}
