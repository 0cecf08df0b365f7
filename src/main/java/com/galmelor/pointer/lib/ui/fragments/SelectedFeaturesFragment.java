/*
 * Lists the features selected on a drawing and fills in each row's details asynchronously. The
 * host must implement SelectedFeaturesListener. setFeatures installs a FeatureListAdapter, or
 * clears the list and hides the show-on-map button when there is nothing to show. Each getView
 * call shows the render mode and numeric id at once, then starts a LoadFeatureInfoTask for that
 * row. The task chooses its query by the layer's render mode and returns a FeatureInfo.
 * onPostExecute writes it into the row holder and records in the adapter's enabledStates whether
 * that position can be clicked. Row clicks go to onFeatureClicked, and each resume calls
 * refreshSelection.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.drawing.view.DrawingView;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectSchema;

import android.support.v4.util.SparseArrayCompat;
import app.schema.TableSchema;
import app.format.FileType;
import app.resource.Cursor2;
import app.resource.SqlDatabase;
import app.resource.SqlException;
import app.bits.BitPacking;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class SelectedFeaturesFragment extends ListFragment {

    public interface SelectedFeaturesListener {

        void onFeatureClicked(DrawingView.Selection feature);

        void onLayerSelected(long id, String name);

        void onSelectionCleared();

        void refreshSelection();

    }

    /**
     * What onPostExecute applies to a row: an optional label, details as plain text or HTML, a tag
     * stored on the value view, and whether the row can be clicked.
     */
    interface FeatureInfo {

        String getDetails();

        String getLabel();

        String getTag();

        boolean isEnabled();

        boolean isHtml();
    }

    static class LoadFeatureInfoTask extends AsyncTask<Void, Void, FeatureInfo> {

        final DrawingView.Selection feature;
        private final FeatureListAdapter.FeatureRowHolder rowHolder;
        private final WeakReference<SelectedFeaturesFragment> fragmentRef;
        /**
         * Adapter position, used as the key into enabledStates rather than the recycled row view.
         */
        private final int position;

        private LoadFeatureInfoTask(DrawingView.Selection feature, FeatureListAdapter.FeatureRowHolder rowHolder, int position, SelectedFeaturesFragment fragment) {
            this.feature = feature;
            this.rowHolder = rowHolder;
            this.fragmentRef = new WeakReference<>(fragment);
            this.position = position;
        }

        /**
         * Returns null when the table has no control_area column, the row is missing, or the value
         * is NULL; callers divide a non-null result by 10000 before formatting.
         */
        private Double queryControlArea(ProjectBase project, String tableName, int featureId) {
            SQLiteDatabase db = project.getDatabase();
            if (!ProjectSchema.hasColumn(tableName, "control_area", db)) {
                return null;
            }
            Cursor c = db.query(tableName,
                    new String[] { "control_area" },
                    BaseColumns._ID + " = ?",
                    new String[] { Integer.toString(featureId) },
                    null, null, null);
            try {
                if (c.moveToFirst() && !c.isNull(0)) {
                    return c.getDouble(0);
                }
                return null;
            } finally {
                // Closed in finally so each exit path releases the cursor.
                c.close();
            }
        }

        @Override
        protected FeatureInfo doInBackground(Void... params) {
            SelectedFeaturesFragment fragment = fragmentRef.get();
            if (null == fragment) return null;
            Activity activity = fragment.getActivity();
            // Without a fragment or an activity there is nothing to show, so the task yields null.
            if (null == activity) return null;
            TableSchema schema = feature.getLayer().getProject();
            int columnWidthId = schema.getColumnWidth(feature.getLayer().getType());
            // When getColumnWidth gives -1 for the layer's type, no table name is looked up and
            // the row gets a NullFeatureInfo.
            if (-1 == columnWidthId) return new NullFeatureInfo(this);
            String tableName = schema.getTableName(columnWidthId);
            // Render modes without a case fall out of the switch to the NullFeatureInfo return at
            // the end.
            switch (feature.getLayer().getRenderMode()) {
                case CADASTER:
                    SqlDatabase db = schema.getData();
                    try {
                        long projectTag = schema.getTag();
                        // True only when the high part of the tag maps to FileType.CAD and the low
                        // int is at least 0x30000; for example, a CAD tag whose low int is 0x2FFFF
                        // gives false.
                        boolean newIdent =
                            FileType.CAD.equals(FileType.fromCode(BitPacking.getHigh(projectTag)))
                                && 0x30000 <= (int) projectTag;
                        Log.d("SelectedFeatures", "new ident: " + newIdent + " type " + FileType.fromCode(BitPacking.getHigh(projectTag)) + " version " + Integer.toHexString((int)projectTag));

                        Cursor2 c;
                        try {
                            c = db.query("SELECT IDENT FROM " + tableName + " WHERE "
                                    + BaseColumns._ID + " = ?", new Object[]{ feature.getFeature().getId() });
                        } catch (SQLiteException e) {
                            // Rethrown as SqlException so the single catch below turns query
                            // failures into an EmptyFeatureInfo as well.
                            throw new SqlException();
                        }
                        try {
                            // A missing row or a NULL IDENT also ends in EmptyFeatureInfo.
                            if (!c.moveToFirst()) throw new SqlException();
                            if (c.isNull(0)) throw new SqlException();
                            // для нового формата файлов из кадастра колонка ident не целочисленная
                            String validIdent = newIdent ? c.getString(0) : Integer.toString(c.getInt(0));
                            return new ValueFeatureInfo(this, validIdent);
                        } finally {
                            c.close();
                        }
                    } catch (SqlException e) {
                        return new EmptyFeatureInfo(this);
                    }
                case UNKNOWN:
                    // No query is needed for this mode.
                    return new IdFeatureInfo(this);
                case LESO:
                    // Reuses the db variable declared in the CADASTER case, since all cases share
                    // one switch scope.
                    db = schema.getData();
                    try {
                        // Declared final, so every branch below must assign it exactly once before
                        // the return at the end.
                        final boolean hasControlArea;
                        Cursor2 rs = db.query("SELECT lesokey, area FROM " + tableName + " WHERE "
                                + BaseColumns._ID + " = ?", new Object[] { feature.getFeature().getId() });
                        try {
                            // A missing row ends in UnavailableFeatureInfo through the catch
                            // below.
                            if (!rs.moveToFirst()) throw new SqlException();
                            String lesoKey;
                            if (!rs.isNull(0)) {
                                lesoKey = rs.getString(0);
                            } else {
                                // A NULL lesokey is shown as the none_selection string.
                                lesoKey = activity.getString(R.string.none_selection);
                            }
                            String leafArea;
                            if (!rs.isNull(1)) {
                                float area = rs.getFloat(1);
                                // A value whose absolute size exceeds 0.05 is shown directly, for
                                // example 3.27 becomes "/3.3". Values within ±0.05, such as 0.04,
                                // are treated as no area and fall back to control_area.
                                if (Math.abs(area) > 0.05) {
                                    leafArea = String.format(Locale.US, "/%.1f", area);
                                    hasControlArea = false;
                                } else if (schema instanceof ProjectBase) {
                                    Double controlArea = queryControlArea((ProjectBase) schema, tableName, feature.getFeature().getId());
                                    if (null != controlArea) {
                                        // The control area is divided by 10000 before formatting,
                                        // so 25000 becomes 2.5.
                                        leafArea = String.format(activity.getString(R.string.control_area), controlArea / 10000);
                                        hasControlArea = true;
                                    } else {
                                        leafArea = activity.getString(R.string.selected_area_null);
                                        hasControlArea = false;
                                    }
                                } else {
                                    leafArea = activity.getString(R.string.selected_area_null);
                                    hasControlArea = false;
                                }

                            } else {
                                // show the control area as definite area is null
                                if (schema instanceof ProjectBase) {
                                    Double controlArea = queryControlArea((ProjectBase) schema, tableName, feature.getFeature().getId());
                                    if (null != controlArea) {
                                        leafArea = String.format(activity.getString(R.string.control_area), controlArea / 10000);
                                        hasControlArea = true;
                                    } else {
                                        leafArea = activity.getString(R.string.selected_area_null);
                                        hasControlArea = false;
                                    }
                                } else {
                                    leafArea = activity.getString(R.string.selected_area_null);
                                    hasControlArea = false;
                                }
                            }
                            // hasControlArea is passed along with the key and the area text.
                            return new LabeledFeatureInfo(this, lesoKey, leafArea, hasControlArea);
                        } finally {
                            rs.close();
                        }
                    } catch (SqlException e) {
                        // Any SqlException from the LESO read results in UnavailableFeatureInfo.
                        return new UnavailableFeatureInfo(this);
                    }
            }
            return new NullFeatureInfo(this);
        }

        @Override
        protected void onPostExecute(FeatureInfo featureInfo) {
            SelectedFeaturesFragment fragment = fragmentRef.get();
            if (null == fragment) return;
            // The row views belong to this fragment's list, so a result arriving after the
            // fragment is removed is dropped.
            if (!fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()) return;
            // A row that was bound again since this task started belongs to a newer task.
            if (rowHolder.task != this) return;
            // An empty label leaves the label view's current text in place.
            if (!"".equals(featureInfo.getLabel())) {
                rowHolder.idLabelView.setText(featureInfo.getLabel());
            }
            if (featureInfo.isHtml()) {
                rowHolder.idValueView.setText(Html.fromHtml(featureInfo.getDetails()));
            } else {
                rowHolder.idValueView.setText(featureInfo.getDetails());
            }
            // Only disabled positions are kept. Deleting the entry restores the default of true
            // that isEnabled reads, so a position that turns enabled again becomes clickable.
            if (featureInfo.isEnabled()) {
                rowHolder.getOwner().enabledStates.delete(position);
            } else {
                rowHolder.getOwner().enabledStates.put(position, false);
            }
            // The value view carries the FeatureInfo's tag after each load.
            rowHolder.idValueView.setTag(featureInfo.getTag());
        }
    }

    class FeatureListAdapter extends ArrayAdapter<DrawingView.Selection> {

        /**
         * Maps positions to false for rows a task marked disabled; stays null for an empty list,
         * and isEnabled then reports every position as enabled.
         */
        SparseArrayCompat<Boolean> enabledStates;

        private class FeatureRowHolder {
            TextView idLabelView;
            TextView roleView;
            TextView idValueView;
            LoadFeatureInfoTask task;

            /**
             * Lets the static task reach enabledStates through the row holder.
             */
            FeatureListAdapter getOwner() {
                return FeatureListAdapter.this;
            }
        }

        FeatureListAdapter(Context context, int itemLayoutId, List<DrawingView.Selection> list) {
            super(context, itemLayoutId, list);
            if (list.size() > 0) {
                enabledStates = new SparseArrayCompat<>(list.size());
            }
        }

        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            DrawingView.Selection feature = getItem(position);
            FeatureRowHolder holder;
            if (null == view) {
                holder = new FeatureRowHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_selected_feature, viewGroup, false);
                holder.idLabelView = view.findViewById(R.id.textViewFeatureInfoIdLabel);
                holder.roleView = view.findViewById(R.id.textViewFeatureInfoRole);
                holder.idValueView = view.findViewById(R.id.textViewFeatureInfoIdValue);
                view.setTag(holder);
            } else {
                holder = (FeatureRowHolder) view.getTag();
            }
            if (null != feature) {
                holder.roleView.setText(feature.getLayer().getRenderMode().name());
                holder.idValueView.setText(Integer.toString(feature.getFeature().getId()));
                // Replacing holder.task makes an earlier task still running for this recycled row
                // skip its result, because of the identity check in onPostExecute.
                holder.task = new LoadFeatureInfoTask(feature, holder, position, SelectedFeaturesFragment.this);
                // Every bind starts a new task, including repeated binds of the same position.
                holder.task.execute();
            }
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returns false because rows can be disabled through enabledStates, so ListView asks
            // isEnabled for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
           // Returns true unless a task stored false for this position.
           return null == enabledStates || enabledStates.get(position, true);
        }
    }

    /**
     * The last list given to setFeatures, also used as the adapter's backing list.
     */
    List<DrawingView.Selection> features = null;
    /**
     * Null until onCreateView runs, which is why setFeatures checks it before changing visibility.
     */
    private TextView showOnMapButton;
    SelectedFeaturesListener listener = null;

    @Override
    public void onAttach(Context
                                 context) {
        // Attaching to a host that does not implement SelectedFeaturesListener throws before
        // super.onAttach runs.
        if (!(context instanceof SelectedFeaturesListener)) throw new IllegalStateException();
        listener = (SelectedFeaturesListener) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selected_features, container, false);
        showOnMapButton = v.findViewById(R.id.buttonSelectedFeaturesShowOnGoogleMaps);
        showOnMapButton.setOnClickListener(new SelectionLogListener(this));
        return v;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter is null after setFeatures cleared the list, and then the click is ignored.
        ArrayAdapter<DrawingView.Selection> adapter = (FeatureListAdapter) getListAdapter();
        if (null == adapter || null == listener) return;
        DrawingView.Selection selection = adapter.getItem(position);
        if (null != selection) {
            listener.onFeatureClicked(selection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != listener) {
            listener.refreshSelection();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = getListView();
        // Set here because getListView needs the view created by onCreateView.
        listView.setOnItemLongClickListener(new FeatureLongClickListener(this));
    }

    public void setFeatures(List<DrawingView.Selection> details) {
        this.features = details;
        // A null or empty list removes the adapter and hides the show-on-map button.
        if (null == this.features || 1 > this.features.size()) {
            setListAdapter(null);
            if (null != showOnMapButton) {
                showOnMapButton.setVisibility(View.GONE);
            }
        } else {
            // return immediately as the activity is no more accessible
            if (null == getActivity()) return;
            try {
                setListAdapter(new FeatureListAdapter(getActivity(), R.layout.layout_selected_feature, this.features));
                if (null != showOnMapButton) {
                    showOnMapButton.setVisibility(View.VISIBLE);
                }
            } catch (SQLiteException e) {
                // On SQLiteException the list is cleared, the button is hidden, and the empty view
                // shows the error text.
                setListAdapter(null);
                // The layout's empty view must be a TextView for this cast to work.
                TextView emptyView = (TextView) getListView().getEmptyView();
                emptyView.setText(getString(R.string.error_obtaining_feature_info));
                if (null != showOnMapButton) {
                    showOnMapButton.setVisibility(View.GONE);
                }
            }
        }
    }

}
