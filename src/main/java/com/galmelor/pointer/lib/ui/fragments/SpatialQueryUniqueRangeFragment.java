/*
 * Builds and shows a per-value color range for a spatial query, using a SQLite table in the
 * project database that has one color for each distinct data value. The host activity supplies the
 * project, the query and stored color ids through RangeCallbacks. onViewCreated picks the starting
 * color from the arguments, from stored ids or from the query's first range. GenerateColorsTask
 * then works off the main thread: when colorsGenerated is false it fills the table with shades of
 * the selected color, and in every case it queries the table and hands the cursor to the list
 * adapter. onPause detaches the cursor and onResume requeries. The colorsGenerated flag is shared
 * by the fragment and the task and survives recreation through the saved state.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.query.model.BaseQuery;
import app.query.model.SpatialQuery;
import app.resource.ColumnType;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.ui.adapters.UniqueRangeCursorAdapter;
import com.galmelor.pointer.lib.util.OptionalColor;

import java.lang.ref.WeakReference;

/**
 * A container fragment for a spatial query range.
 */
public class SpatialQueryUniqueRangeFragment extends ListFragment {

    /**
     * Holds the fragment only weakly, so a destroyed fragment can be collected while the task
     * runs; each phase re-reads the reference and stops when it is gone.
     */
    static class GenerateColorsTask extends AsyncTask<Void, Void, Cursor> {

        private final WeakReference<SpatialQueryUniqueRangeFragment> fragmentRef;

        private final SpatialQuery queryDef;

        /**
         * The constructor runs on the caller's thread, before execute. It resolves the query
         * through callbacks, so the fragment must be attached and its views created, and it
         * disables the controls until onPostExecute.
         */
        GenerateColorsTask(SpatialQueryUniqueRangeFragment fragment) {
            fragmentRef = new WeakReference<SpatialQueryUniqueRangeFragment>(fragment);
            queryDef = (SpatialQuery) fragment.callbacks.getQuery(fragment
                    .getArguments().getInt("com.galmelor.pointer.query_id", -1));
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.progressBar.setIndeterminate(true);
            fragment.generateButton.setEnabled(false);
            fragment.changeBaseLayout.setEnabled(false);
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            final SpatialQueryUniqueRangeFragment fragment = fragmentRef.get();
            final RangeCallbacks callbacks = fragment == null ? null : fragment.callbacks;
            // Null makes onPostExecute show the error toast and disable OK.
            if (queryDef == null || fragment == null || callbacks == null) {
                return null;
            }
            final ProjectBase project = callbacks.getProject();
            if (project == null) {
                return null;
            }
            Cursor cursor;
            SQLiteDatabase database = project.getDatabase();
            // Example: for query id 7 this gives "_colors_for_query_7" and the working table
            // "_temp_colors_for_query_7".
            final String originalName = "_colors_for_query_" + queryDef.getId();
            final String tempTable = "_temp" + originalName;
            // Generation runs only once per fragment; later runs, such as the one from onResume,
            // skip straight to the query below.
            if (!fragment.colorsGenerated) {
                final SpatialQuery.Table table = queryDef.getTable(project.getTag());
                if (table == null) {
                    return null;
                }
                final String tableName = table.getName();
                final String dataColumn = table.getDataColumn();
                final ColumnType dataType = table.getDataColumnType();
                // Selects the distinct values of the data column, ordered by that column, so each
                // value gets exactly one color row.
                cursor = database.query(true, tableName, new String[]{dataColumn}, null, null,
                        null, null, dataColumn, null);
                try {
                    Log.v("UniqueRangeFragment", "color count: " + cursor.getCount());
                    // No values means nothing to color; the outer finally still closes the cursor
                    // on this early return.
                    if (cursor.getCount() < 1) {
                        return null;
                    }
                    final float[] colorHsv = new float[3];
                    Color.colorToHSV(fragment.selectedColor.color, colorHsv);
                    // The alpha of the selected color is kept for every generated color; only
                    // saturation and brightness change.
                    final int alpha = Color.alpha(fragment.selectedColor.color);
                    Log.v("UniqueRangeFragment", Long.toHexString(fragment.selectedColor.color));

                    // All inserts are in one transaction. setTransactionSuccessful is reached only
                    // after the last row, so an exception leaves the dropped and recreated table
                    // rolled back.
                    database.beginTransaction();
                    try {
                        // Dropping first makes generation repeatable for the same query id.
                        database.execSQL("DROP TABLE IF EXISTS '" + tempTable + "'");
                        database.execSQL("CREATE TABLE " + tempTable
                                + " (_id integer PRIMARY KEY, data "
                                + table.getDataColumnType().name() + ", color integer)");
                        final ContentValues values = new ContentValues(2);
                        // The step count is the value count, capped at 16. Example: 4 values give
                        // vStep 0.2 and sStep 0.25, so row one gets brightness 0.2 and saturation
                        // 1, and row two gets 0.4 and 0.75.
                        final float factor = cursor.getCount() < 16 ? cursor.getCount() : 16f;
                        final float vStep = 0.8f / factor;
                        final float sStep = 1f / factor;
                        float value = 0.2f, saturation = 1f;
                        while (cursor.moveToNext()) {
                            // Copies the value with the getter that matches the column type, so
                            // the stored data keeps its SQLite type; the NULL type stores null.
                            switch (dataType) {
                            case INTEGER:
                                values.put("data", cursor.getLong(0));
                                break;
                            case REAL:
                                values.put("data", cursor.getDouble(0));
                                break;
                            case TEXT:
                                values.put("data", cursor.getString(0));
                                break;
                            case BLOB:
                                values.put("data", cursor.getBlob(0));
                                break;
                            case NULL:
                                values.putNull("data");
                                break;
                            }
                            colorHsv[2] = value;
                            colorHsv[1] = saturation;
                            values.put("color", Color.HSVToColor(alpha, colorHsv));
                            database.insert(tempTable, null, values);
                            // Brightness rises from 0.2 toward 1 while saturation falls from 1
                            // toward 0 over the same number of steps, so both reach their ends
                            // together before the cycle restarts.
                            value += vStep;
                            saturation -= sStep;
                            // start over with the initial brightness and saturation
                            if (value > 1f) {
                                value = 0.2f;
                                saturation = 1f;
                            }
                        }
                        database.setTransactionSuccessful();
                    }
                    finally {
                        database.endTransaction();
                    }
                }
                finally {
                    cursor.close();
                }
                // Set only after the transaction and the cursor close have completed; an early
                // return leaves it false, so the next run tries again.
                fragment.colorsGenerated = true;
            }
            try {
                // The boolean from project.getData().execute(tempTable) chooses between the temp
                // table and the name without the "_temp" prefix. Rows are sorted by data, matching
                // the generation order.
                cursor = database.query(project.getData().execute(tempTable) ? tempTable
                        : originalName, new String[]{"_id", "data", "color"},
                        null, null, null, null, "data");
            }
            catch (Exception e) {
                Log.e("UniqueRangeFragment", e.getMessage());
                return null;
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            final SpatialQueryUniqueRangeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // Clearing colorTask lets onResume start a new task. The generate button is not
            // re-enabled here.
            fragment.colorTask = null;
            fragment.changeBaseLayout.setEnabled(true);
            fragment.progressBar.setVisibility(View.INVISIBLE);
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null && fragment.isAdded() && !fragment.isDetached()
                    && !fragment.isRemoving()) {
                if (cursor == null) {
                    Toast.makeText(activity, R.string.error_generating_colors, Toast.LENGTH_LONG)
                            .show();
                    if (fragment.okItem != null) {
                        fragment.okItem.setEnabled(false);
                    }
                    return;
                }
                final UniqueRangeCursorAdapter adapter = (UniqueRangeCursorAdapter) fragment
                        .getListAdapter();
                if (adapter != null) {
                    adapter.changeCursor(cursor);
                }
                else {
                    fragment.setListAdapter(new UniqueRangeCursorAdapter(activity, cursor));
                }
                if (fragment.okItem != null) {
                    // OK needs both generated colors and a color the user picked; a color loaded
                    // from stored ids leaves it disabled.
                    fragment.okItem.setEnabled(fragment.colorsGenerated
                            && fragment.hasSelectedColor);
                }
            }
            else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach rejects any other host.
     */
    public interface RangeCallbacks {

        ProjectBase getProject();

        long[] getColorIds(int queryId);

        BaseQuery getQuery(int queryId);

        /**
         * Called when the OK menu item is selected.
         */
        void onOkSelected();

        void onRangeChanged();
    }

    /**
     * Null after onDetach; the task checks it before use in the background.
     */
    RangeCallbacks callbacks;

    ImageView colorPreview;

    Button generateButton;

    private ProgressBar progressBar;

    /**
     * Null until onCreateOptionsMenu runs, which is why the task checks it before enabling or
     * disabling.
     */
    MenuItem okItem;

    private LinearLayout changeBaseLayout;

    /**
     * Non-null only while a GenerateColorsTask is in flight; onPostExecute clears it.
     */
    AsyncTask<?, ?, ?> colorTask = null;

    Button resetColorButton;

    /**
     * The color selected by the user or loaded from previous results.
     */
    OptionalColor selectedColor = new OptionalColor();

    /**
     * Whether separate color records have been generated from the preview
     * color.
     */
    boolean colorsGenerated = false;

    /**
     * Whether a color has been selected by tapping the button, rather than
     * loaded from previous results.
     */
    boolean hasSelectedColor = false;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (!(activity instanceof RangeCallbacks)) {
            throw new IllegalStateException();
        }
        callbacks = (RangeCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ok, menu);
        okItem = menu.findItem(R.id.itemCommonOk);
        // The menu may be created after the task has finished, so the item takes its state from
        // the current flags.
        okItem.setEnabled(hasSelectedColor && colorsGenerated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        final View view = inflater.inflate(
                R.layout.fragment_spatial_query_unique_range, container, false);
        colorPreview = (ImageView) view.findViewById(R.id.imageViewSpatialQueryUniqueRangeColor);
        generateButton = (Button) view.findViewById(R.id.buttonSpatialQueryUniqueGenerate);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        changeBaseLayout = (LinearLayout) view
                .findViewById(R.id.layoutSpatialQueryUniqueRangeChangeBase);
        resetColorButton = (Button) view.findViewById(R.id.buttonSpatialQueryUniqueRangeResetColor);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemCommonOk) {
            callbacks.onOkSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the cursor while paused; onResume reloads it through a new task.
        final UniqueRangeCursorAdapter adapter = (UniqueRangeCursorAdapter) getListAdapter();
        if (adapter != null) {
            adapter.changeCursor((Cursor) null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after generation has happened, so this requery skips generation and reloads the
        // existing table.
        if (colorTask == null && colorsGenerated) {
            colorTask = new GenerateColorsTask(this);
            ((GenerateColorsTask) colorTask).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "data" and read back in onViewCreated, so a recreated fragment does not
        // regenerate.
        outState.putBoolean("data", colorsGenerated);
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        getListView().setVerticalFadingEdgeEnabled(true);
        ((TextView) getListView().getEmptyView()).setText(getString(
                R.string.unique_range_fragment_select_new_color));
        // Restored before the color branches below, because the first branch reads it to enable
        // the generate button.
        if (saved != null) {
            colorsGenerated = saved.getBoolean("data", false);
        }
        final SpatialQuery query = (SpatialQuery) callbacks.getQuery(getArguments()
                .getInt("com.galmelor.pointer.query_id"));
        if (query != null && query.countRanges() > 0) {
            // Shows the query's first range color on the reset button whenever the query has
            // ranges.
            resetColorButton.setBackgroundColor(query.getRange(0).getColor());
        }
        // A color passed in the arguments counts as user-selected. Generate stays enabled until
        // colors have been generated, and the reset button appears only when the color's enabled
        // flag is false.
        if (getArguments().containsKey("com.galmelor.pointer.color")) {
            selectedColor = getArguments().getParcelable("com.galmelor.pointer.color");
            hasSelectedColor = true;
            generateButton.setEnabled(!colorsGenerated);
            resetColorButton.setVisibility(selectedColor.enabled ? View.GONE : View.VISIBLE);
        }
        else {
            final long[] ids = callbacks.getColorIds(getArguments().getInt("com.galmelor.pointer.query_id", -1));
            // Exactly one stored id is taken as the stored color: the long is narrowed to int,
            // colors count as already generated and the reset button is shown. Any other count
            // falls through to the query's first range.
            if (ids != null && 1 == ids.length) {
                selectedColor.color = (int) ids[0];
                selectedColor.enabled = false;
                colorsGenerated = true;
                hasSelectedColor = false;
                resetColorButton.setVisibility(View.VISIBLE);
            }
            else if (query != null && query.countRanges() > 0) {
                selectedColor.color = query.getRange(0).getColor();
                selectedColor.enabled = true;
                resetColorButton.setVisibility(View.GONE);
                hasSelectedColor = false;
            }
        }
        colorPreview.setBackgroundColor(selectedColor.color);
        generateButton.setOnClickListener(new SpatialQueryStartListener(this));
        changeBaseLayout.setOnClickListener(new SpatialQueryClearListener(this));
        resetColorButton.setOnClickListener(new ClearResultsClickListener(this, query));
    }
}
