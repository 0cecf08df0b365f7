/*
 * Shows the attributes of one feature row as a name/value list. The activity must implement
 * FeatureInfoListener. onActivityCreated takes the project and row id, and onResume asks the
 * listener for the layer named in the arguments. loadFeature receives that layer, cancels any
 * running LoadFeatureTask and starts a new one. The task queries the row in the background and
 * builds the title, attribute entries and related object types. onPostExecute fills the list, sets
 * the activity title and passes the related types to the listener. The task holds the fragment
 * weakly and reads and writes its fields directly.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import app.resource.ResultMetadata;
import app.query.NamedValue;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.cache.provider.AbstractRecordSource;
import com.galmelor.pointer.lib.cache.provider.ObjectType;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.ui.adapters.TableRowAdapter;

import java.lang.ref.WeakReference;

public class FeatureInfoFragment  extends ListFragment {

    /**
     * Taken from the arguments in onActivityCreated, which rejects -1. The task matches it against
     * _id.
     */
    private int rowId;

    public interface FeatureInfoListener {

        ProjectBase getProject();

        /**
         * Requests a layer with a given Id.
         *
         * @param layerId unique identifier of a layer
         * @param callback a callback to receive layer data
         */
        void onLayerRequested(int layerId, final FeatureInfoFragment callback);

        void onRelatedLoaded(ObjectType[] related);

        void onItemSelected(int position);
    }

    /**
     * Background result. Null rows mean no matching row was found, and related is null without a
     * layer or labels.
     */
    interface FeatureInfoResult {

        NamedValue[] getRows();

        ObjectType[] getRelated();
    }

    /**
     * Set from the application in onActivityCreated. The task falls back to listener.getProject
     * while it is still null.
     */
    private ProjectBase project = null;

    /**
     * Column list for the plain table query. It stays null here, so that query returns every
     * column.
     */
    private String[] columns = null;

    /**
     * The running task. The task clears it when it finishes or is cancelled, and loadFeature
     * cancels it before starting another.
     */
    private LoadFeatureTask loadTask = null;

    /**
     * Set in onAttach and cleared in onDetach, so every use checks for null.
     */
    private FeatureInfoListener listener = null;

    static class LoadFeatureTask extends AsyncTask<Void, Void, FeatureInfoResult> {

        /**
         * Weak, so a fragment that goes away while the query runs can still be collected. Every
         * callback therefore checks for null.
         */
        private final WeakReference<FeatureInfoFragment> fragmentRef;

        private final AbstractRecordSource layer;

        /**
         * -1 when the arguments hold no layer id. In that case the table name is read from the
         * arguments instead.
         */
        private final int layerId;

        private String tableName;

        /**
         * Built in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
         * doInBackground, so the finished title is there.
         */
        private StringBuilder titleBuilder;

        /**
         * Reads the arguments on the calling thread, so the background work does not touch the
         * bundle.
         */
        LoadFeatureTask(final AbstractRecordSource layer,
                        final FeatureInfoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            final Bundle params = fragment.getArguments();
            layerId = params.getInt("com.galmelor.pointer.layer_id", -1);
            if(-1 == layerId)
                tableName = params.getString("com.galmelor.pointer.table");
            this.layer = layer;
        }

        @Override
        protected FeatureInfoResult doInBackground(final Void... params) {
            final FeatureInfoFragment fragment = fragmentRef.get();
            if (null == fragment)
                return null;
            // Resolves the project lazily and stores it on the fragment. The task stops if neither
            // source has one.
            if (null == fragment.project) {
                if (null == fragment.listener)
                    return null;
                fragment.project = fragment.listener.getProject();
                if (null == fragment.project)
                    return null;
            }
            final Activity activity = fragment.getActivity();
            if (null == activity)
                return null;
            // Checks for cancellation before any database work starts.
            if (isCancelled())
                return null;
            // The title base uses the project title in the ORG edition and the project name
            // otherwise.
            final String titleBase = activity.getString(R.string.title_feature_info,
                    (PointerApp.Edition.ORG.equals(((PointerApp) activity.getApplication()).getEdition()))
                            ? fragment.project.getTitle()
                            : fragment.project.getName());

            titleBuilder = new StringBuilder(titleBase);
            // Without a table name from the arguments, the name is derived from the layer id
            // through the project.
            if(null == tableName)
                tableName = fragment.project.getTableName(fragment.project.getColumnWidth(layerId));
            Log.d("FeatureInfoFragment", "table " + tableName);
            final Cursor cursor;
            // With both a layer id and a layer, the task reads the layer's directory table. It
            // takes the record whose getTitle column equals the getName column of the feature row
            // with this _id, and adds the layer type to the title. Otherwise it queries the
            // feature table directly by _id.
            if (-1 != layerId && null != layer) {
                cursor = fragment.project.getDatabase()
                        .rawQuery("SELECT * FROM " + layer.getDirectory() + " WHERE " + layer.getTitle() + " = ("
                                        + "SELECT " + layer.getName() + " FROM " + tableName + " WHERE _id = ?)",
                                new String[]{Integer.toString(fragment.rowId)});
                titleBuilder.append(" - ").append(layer.getType().name());
            } else
                cursor = fragment.project.getDatabase().query(tableName,
                        fragment.columns, "_id = ?", new String[]{Integer
                                .toString(fragment.rowId)}, null, null, null);
            try {
                Log.d("FeatureInfoFragment", "count: " + cursor.getCount());
                // No row, or cancellation, yields a result without rows, so onPostExecute shows the
                // not-found text.
                if (!cursor.moveToFirst() || isCancelled())
                    return new FeatureInfoSourceArrays(this, null, null);
                // A row with no columns is treated as an error.
                if(cursor.getColumnCount() < 1)
                    throw new IllegalStateException();
                // The title suffix is the layer's display name, using the table-aware form when
                // there is no layer id, or the bare row id without a layer.
                titleBuilder.append(" ");
                if(null != layer){
                    if(-1 == layerId)
                        titleBuilder.append(layer.getDisplayName(tableName, cursor));
                    else
                        titleBuilder.append(layer.getDisplayName(cursor));
                }else
                    titleBuilder.append(fragment.rowId);
                Log.v("FeatureInfoFragment", titleBuilder.toString());
                // One entry per cursor column. Entry 0 shows the project name and title instead of
                // column 0, and each column i from 1 maps to layer field i - 1.
                final NamedValue[] data = new NamedValue[cursor.getColumnCount()];
                for (int i = 0; i < data.length; i++) {
                    String name;
                    String value;
                    if(0 == i) {
                        name = fragment.project.getName();
                        value = fragment.project.getTitle();
                    } else if(null == layer) {
                        value = cursor.getString(i);
                        name = cursor.getColumnName(i);
                    } else if(-1 == layerId){
                        name = null;
                        try {
                            name = layer.getFieldValue(tableName, i - 1);
                            if(ResultMetadata.ValueType.DATE.equals(
                                    layer.getFieldType(tableName, i - 1)))
                                value = cursor.isNull(i) ? "" :
                                        DateFormat.format("dd.MM.yyyyг.",
                                                cursor.getLong(i)).toString();
                            else
                                value = layer.formatReference(tableName, i - 1, cursor.getString(i), fragment.project.getData());
                        } catch (final Exception ignored) {
                            // Any failure in the lookup or formatting leaves value null, so the
                            // raw cell string is used below.
                            value = null;
                        }
                        if (null == name)
                            name = cursor.getColumnName(i);
                        if (null == value)
                            value = cursor.getString(i);
                    } else {
                        // With a layer id, titles and types come from the layer's own fields, and
                        // other values go through formatValue with the project data.
                        name = layer.getTableName(i - 1);
                        try {
                            if(ResultMetadata.ValueType.DATE.equals(
                                    layer.getFieldType(i - 1)))
                            value= cursor.isNull(i) ? "" :
                                    DateFormat.format("dd.MM.yyyyг.",
                                            cursor.getLong(i)).toString();
                            else
                                value = layer.formatValue(i - 1, cursor.getString(i), fragment.project.getData());
                        } catch (final Exception ignored) {
                            value = null;
                        }
                        if (null == name)
                            name = cursor.getColumnName(i);
                        if (null == value)
                            value = cursor.getString(i);
                    }
                    data[i] = new FeatureAttribute(this, value, name);
                    // Checked after each column so a cancelled task stops early. A cancelled
                    // task's result goes to onCancelled, not onPostExecute.
                    if (isCancelled())
                        return null;
                }
                // One related object type per layer label. It stays null without a layer or
                // labels.
                ObjectType[] types = null;
                if (null != layer){
                    final String[] ids = layer.getLabels();
                    if(null != ids){
                        types = new ObjectType[ids.length];

                        for(int i = 0; i < ids.length; i++)
                            types[i] = layer.getObjectType(ids[i]);

                    }
                }
                return new FeatureInfoSourceArrays(this, data, types);
            } finally {
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(final FeatureInfoResult result) {
            final FeatureInfoFragment fragment = fragmentRef.get();
            if (null == fragment)
                return;
            // Cleared before the lifecycle checks, so a later loadFeature does not cancel a task
            // that has already finished.
            fragment.loadTask = null;
            final Activity activity = fragment.getActivity();
            // UI updates are skipped when the fragment is no longer shown or the task gave up with
            // null.
            if (null == activity || !fragment.isAdded() || fragment.isDetached()
                    || fragment.isRemoving() || null == result)
                return;
            final NamedValue[] data = result.getRows();
            // Null rows mean no row matched. The not-found text is then shown, and
            // setListShown(true) replaces the progress indicator with it.
            if (null != data) {
                fragment.setListAdapter(new TableRowAdapter(activity, data));
                activity.setTitle(titleBuilder.toString());
            } else {
                fragment.setEmptyText(activity.getString(R.string.cant_find_feature));
                fragment.setListShown(true);
            }
            // Related types are passed on only when present, which needs a found row and a layer
            // with labels.
            if (null != fragment.listener && null != result.getRelated())
                fragment.listener.onRelatedLoaded(result.getRelated());
        }

        @Override
        protected void onCancelled(final FeatureInfoResult result){
            final FeatureInfoFragment fragment = fragmentRef.get();
            if (null == fragment)
                return;
            // Cancellation only clears the task reference and leaves the list as it is.
            fragment.loadTask = null;
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle params =getArguments();
        // Missing arguments, a missing project or a row id of -1 all fail at once, before any load
        // can start.
        if(null == params)
            throw new IllegalArgumentException();
        if(null != getActivity())
            project = ((PointerApp) getActivity().getApplication()).getProject();
        if(null == project)
            throw new RuntimeException();
        rowId = params.getInt("com.galmelor.pointer.row_id", -1);
        if(-1 == rowId)
            throw new IllegalArgumentException();
    }

    @Override
    public void onAttach(final Context context) {
        if(! (context instanceof FeatureInfoListener))
            throw new IllegalStateException();
        listener = (FeatureInfoListener) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach(){
        listener = null;
        super.onDetach();
    }

    @Override
    public void onListItemClick(final ListView l,
                                final View v, final int position,
                                final long id) {
        if(null != listener)
            listener.onItemSelected(position);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(null != listener)
            listener.onLayerRequested(getArguments().getInt("com.galmelor.pointer.layer_id", -1), this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = getListView();
        final int pxl = (int) getActivity().getResources().getDimension(R.dimen.activity_horizontal_margin);
        if (listView != null) {
            listView.setPadding(pxl, 0, pxl, 0);
            listView.setVerticalFadingEdgeEnabled(true);
        }
    }

    /**
     * Cancelling with interruption first means only the newest task's result reaches
     * onPostExecute. A null layer is allowed, and then the plain _id query and the row-id title
     * are used.
     */
    public void loadFeature(final AbstractRecordSource layer) {
        if(null != loadTask)
            loadTask.cancel(true);
        loadTask = new LoadFeatureTask(layer, this);
        loadTask.execute();
    }

}
