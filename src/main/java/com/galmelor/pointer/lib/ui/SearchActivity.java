/*
 * Lets the user pick a layer type or data table of the active project, then a field, then a value,
 * and runs a query for the matching row ids. The work is a chain of background tasks, each started
 * when the one before it ends: tables, then fields, then suggestions, then the search itself. The
 * shared field searchTask holds whichever task is running, and any new load or search is refused
 * while it is non-null. Positions saved in the instance state or passed as intent extras are
 * replayed down the same chain, so a returning user sees the same search and page. The matching
 * rows are paged through DisplayDataFragment pages, and the current page can be handed back to the
 * caller as packed ids.
 */
package com.galmelor.pointer.lib.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.attribute.values.BaseProject;
import com.galmelor.pointer.lib.descriptions.ColumnInfo;
import com.galmelor.pointer.lib.descriptions.DescriptionRegistry;
import com.galmelor.pointer.lib.descriptions.TempDatabase;
import com.galmelor.pointer.lib.drawing.view.DrawingRenderer;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.ui.fragments.DisplayDataFragment;
import app.format.FileType;
import app.layer.cache.LayerInfo;
import drawing.feature.AbstractFeature;
import app.resource.ColumnType;
import app.resource.CompiledStatement;
import app.resource.ResultMetadata;
import app.bits.BitPacking;

import java.lang.ref.WeakReference;

/**
 * Search form over the layers and data tables of the active project. Matching rows are shown page by page
 * and can be returned to the caller to be shown on the map.
 */
public class SearchActivity extends AppCompatActivity implements DisplayDataFragment.DisplayHost {

    /**
     * Lists the fields of the chosen table, or field titles when description metadata exists;
     * position 0 on a layer type means an ident search.
     */
    Spinner fieldSpinner;
    private Spinner layerSpinner;
    /**
     * The table being searched: a wrapper built from a layer type, or one of the data table
     * entries in layers.
     */
    ColumnInfo layer;
    /**
     * Description metadata of the current table; FieldLoadTask clears it and loadSuggestions fills
     * it lazily, so null can also mean no metadata was found.
     */
    ResultMetadata tableInfo;
    /**
     * Column name used in every WHERE clause and suggestion query, not the title shown in
     * fieldSpinner.
     */
    String selectedField;
    AlertDialog progressDialog;
    ImageButton searchButton;
    AutoCompleteTextView identInput;
    private long databaseId;
    ProjectBase project;
    private CompiledStatement databaseInfo;
    private String dbDescrName;
    private LayerInfo.LayerType[] layerTypes;
    private ColumnInfo[] layers;
    private TextWatcher identWatcher;
    /**
     * Non-null while a load or search task runs; every task sets it back to null in onPostExecute,
     * which is what lets the next step start.
     */
    AsyncTask<?, ?, ?> searchTask;
    /**
     * Each saved position is -1 when nothing is waiting to be restored; the chain of tasks applies
     * each one once and then resets it to -1.
     */
    int savedSelectionPos;
    private int savedLayerPos;
    private int savedFieldPos;
    private int savedFragmentPos;
    private int savedPagePos;
    private String savedIdent;
    private Button showOnMapButton;
    private FrameLayout resultsLayout;
    private ViewPager resultPager;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView resultLabel;
    private Spinner selectionSpinner;
    /**
     * Keyed by database id; every key also names an attached description database that onDestroy
     * detaches.
     */
    private android.support.v4.util.LongSparseArray<CompiledStatement> databaseInfoCache;
    /**
     * Result rows of the last search, one row id per page; owned here and closed by swapCursor or
     * onDestroy.
     */
    private Cursor cursor;

    public SearchActivity() {
        databaseId = 0;
        identWatcher = null;

        // -1 in every saved position means a fresh form with no automatic restore or search.
        savedLayerPos = savedFieldPos = savedSelectionPos = savedFragmentPos = savedPagePos = -1;
        savedIdent = null;
        databaseInfoCache = new android.support.v4.util.LongSparseArray<>(1);
    }

    /**
     * Back always leaves without a result, whatever search is on screen.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        project = PointerApp.class.cast(getApplication()).getProject();

        // Without an active project there is nothing to search, so the activity ends before any
        // view or task is created.
        if (null == project) {
            Toast.makeText(this, R.string.could_not_get_active_project, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_search);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        layerSpinner = (Spinner)findViewById(R.id.spinnerSearchIn);
        fieldSpinner = (Spinner)findViewById(R.id.spinnerSearchField);
        selectionSpinner = (Spinner)findViewById(R.id.spinnerSearchFor);
        searchButton = (ImageButton)findViewById(R.id.imageButtonSearch);
        showOnMapButton = (Button)findViewById(R.id.buttonSearchShowOnMap);
        identInput = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextViewSearch);
        resultsLayout = (FrameLayout)findViewById(R.id.layoutSearchResults);
        resultPager = (ViewPager)findViewById(R.id.viewPagerSearchResults);
        previousButton = (ImageView)findViewById(R.id.imageViewSearchDisplayPrevious);
        nextButton = (ImageView)findViewById(R.id.imageViewSearchDisplayNext);
        resultLabel = (TextView)findViewById(R.id.textViewSearchDisplayResult);

        LayoutInflater inflater = getLayoutInflater();
        View progressView = inflater.inflate(R.layout.layout_progress_dialog, null);

        // Not cancelable, so the user cannot interact with the spinners while a task is changing
        // them underneath.
        progressDialog = new AlertDialog.Builder(this).setView(progressView).setCancelable(false).create();


        // The provider task is optional; when createProvider returns null it is simply not run.
        AsyncTask providerTask = PointerApp.class.cast(getApplication()).createProvider(this, new SearchActivityCallback(this));

        if (null != providerTask) {
            providerTask.execute(new Void[0]);
        }

        // The restore keys here have no prefix and come from onSaveInstanceState; a first launch
        // reads the prefixed keys that ResultFinishTask puts into its result intent.
        if (null != savedInstanceState) {
            // Shown up front because the restore runs through several tasks in a row, and the last
            // one dismisses it.
            progressDialog.show();

            savedLayerPos = savedInstanceState.getInt("table_id", -1);
            savedFieldPos = savedInstanceState.getInt("field", -1);
            savedSelectionPos = savedInstanceState.getInt("selection", -1);
            savedFragmentPos = savedInstanceState.getInt("selected_fragment", -1);
            savedPagePos = savedInstanceState.getInt("page", -1);
            savedIdent = savedInstanceState.getString("ident");
        } else {
            Bundle extras = getIntent().getExtras();

            savedLayerPos = (null == extras ? -1 : extras.getInt("com.galmelor.pointer.table_id", -1));
            savedFieldPos = (null == extras ? -1 : extras.getInt("com.galmelor.pointer.field", -1));
            savedSelectionPos = (null == extras ? -1 : extras.getInt("com.galmelor.pointer.selection", -1));
            savedFragmentPos = (null == extras ? -1 : extras.getInt("com.galmelor.pointer.selected_fragment", -1));
            savedPagePos = (null == extras ? -1 : extras.getInt("com.galmelor.pointer.page", -1));
            savedIdent = (null == extras ? null : extras.getString("com.galmelor.pointer.ident"));
        }

        // The adapter reads cursor, which is still null here, so the pager starts with zero pages.
        resultPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        resultPager.addOnPageChangeListener(new SearchPageChangeListener(this));
        resultPager.getAdapter().notifyDataSetChanged();
        Log.v("Search", "Searched " + (null == savedIdent ? "null" : (String)savedIdent));
        // Assigning searchTask before execute blocks loadLayer and the other entry points until
        // the table list exists.
        searchTask = new TableLoadTask(this);
        ((TableLoadTask)searchTask).execute();
        searchButton.setOnClickListener(new SearchToggleClickListener(this));
        showOnMapButton.setOnClickListener(new SearchMapIdsClickListener(this));
    }

    /**
     * Detaching uses the same "db_descr" plus id alias that FieldLoadTask attached; a failure for
     * one alias is only printed so the rest are still detached.
     */
    @Override
    protected void onDestroy() {
        if (null != project) {
            for (int i = 0; i < databaseInfoCache.size(); ++i) {
                long key = databaseInfoCache.keyAt(i);

                try {
                    TempDatabase.detach(project.getDatabase(), "db_descr" + key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // changeCursor with null closes the adapter's old cursor, so suggestion cursors are
        // released together with the views.
        android.support.v4.widget.CursorAdapter adapter = (null == selectionSpinner ? null : (android.support.v4.widget.CursorAdapter)selectionSpinner.getAdapter());
        if (null != adapter) {
            adapter.changeCursor((Cursor)null);
        }
        adapter = (null == identInput ? null : (android.support.v4.widget.CursorAdapter)identInput.getAdapter());
        if (null != adapter) {
            adapter.changeCursor((Cursor)null);
        }
        if (null != cursor && false == cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        super.onDestroy();
    }

    /**
     * The ident text is saved only while the ident input is visible, otherwise an empty string;
     * selected_fragment is saved as a non-negative value so the restore ends with an automatic
     * search.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("table_id", layerSpinner.getSelectedItemPosition());
        outState.putInt("field", fieldSpinner.getSelectedItemPosition());
        outState.putInt("selection", selectionSpinner.getSelectedItemPosition());
        outState.putString("ident", identInput.getVisibility() == View.VISIBLE ? identInput.getText().toString() : "");
        outState.putInt("selected_fragment", 2);
        outState.putInt("page", resultPager.getCurrentItem());
    }

    /**
     * For example, with three layer types, layer position 1 and field position 0 give an ident
     * search, while layer position 3 (a data table) never does.
     */
    final boolean isIdentSearch() {
        return (null != layerTypes && layerSpinner.getSelectedItemPosition() < layerTypes.length && fieldSpinner.getSelectedItemPosition() == 0);
    }

    /**
     * An ident search needs non-empty text; a selection search needs a chosen row and no pending
     * restored selection, because SuggestionLoadTask resets savedSelectionPos before it calls this
     * method.
     */
    final void startSearch() {
        if (isIdentSearch()) {
            String s = identInput.getText().toString();

            if ("".equals(s)) {
                return;
            }
        } else if (-1 != savedSelectionPos || null == selectionSpinner.getSelectedItem()) {
            return;
        }

        // Only one task may run at a time; this call is then dropped, not queued.
        if (null != searchTask) {
            Log.d("Search", "Attempt to start search while another task is running");
            return;
        }

        // Chooses again after the checks, so the task always matches the current layer and field
        // positions.
        if (isIdentSearch()) {
            searchTask = new IdentSearchTask(this);
            ((IdentSearchTask)searchTask).execute();
        } else {
            searchTask = new SelectionSearchTask(this);
            ((SelectionSearchTask)searchTask).execute();
        }
    }

    /**
     * While a restored layer position is pending the call is ignored; TableLoadTask resets
     * savedLayerPos to -1 just before it calls this method itself.
     */
    final void loadLayer() {
        if (-1 != savedLayerPos) {
            return;
        }

        // Old results are dropped even if the load below is refused, so stale rows never stay
        // visible for a new table.
        resetResults();

        if (null != searchTask) {
            Log.d("Search", "Attempt to load fields while another loader is running.");
            return;
        }

        if (false == progressDialog.isShowing()) {
            progressDialog.show();
        }

        int pos = layerSpinner.getSelectedItemPosition();

        // A negative position means the spinner has no selection, so there is no table to load.
        if (0 > pos) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }

        // The first layerTypes.length entries are layer types and are rebuilt through BaseProject;
        // later positions index the data tables in layers directly.
        if (pos < layerTypes.length) {
            BaseProject base = BaseProject.create(project.getTag(),this, layerTypes[pos]);

            // If BaseProject.create gives null, layer keeps its old value and no field load
            // starts.
            if (null == base) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }

            layer = new SearchResultItem(this, base);
        } else {
            layer = layers[pos];
        }

        searchTask = new FieldLoadTask(this);
        ((FieldLoadTask)searchTask).execute();
    }

    /**
     * notifyDataSetChanged must run first so getCount reflects the new cursor before the current
     * item is set.
     */
    private void showResultPage() {
        resultPager.getAdapter().notifyDataSetChanged();
        resultsLayout.setVisibility(View.VISIBLE);
        // A restored page is used only once; later searches always start on the first page.
        if (-1 != savedPagePos) {
            resultPager.setCurrentItem(savedPagePos, false);
            savedPagePos = -1;
        } else {
            resultPager.setCurrentItem(0, false);
        }
        updatePageTitle(resultPager.getCurrentItem());
    }

    /**
     * Load description labels for given column and fill spinner with them
     */
    final void loadSuggestions() {
        // Without a table there is no field to query, so nothing is cleared either.
        if (null == layer) {
            return;
        }

        // While a restored field position is pending, FieldLoadTask resets it to -1 before calling
        // here, so selections made during the restore are skipped.
        if (-1 == savedFieldPos) {

            if (null != searchTask) {
                Log.w("Search",  "Attempt to load suggestions while another loader is running");
                return;
            }

            // The listener is removed before the cursor is cleared, so emptying the spinner does
            // not trigger a search.
            selectionSpinner.setOnItemSelectedListener(null);

            android.support.v4.widget.CursorAdapter adapter = (android.support.v4.widget.CursorAdapter)selectionSpinner.getAdapter();

            if (null != adapter) {
                adapter.changeCursor((Cursor)null);
            }
            if (null == selectedField) {
                return;
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            String sql;

            // metadata of the selected table, if not loaded yet
            if (null == tableInfo) {
                // pos below indexes the metadata fields, which works because FieldLoadTask fills
                // fieldSpinner in metadata field order.
                tableInfo = (null == databaseInfo ? null : databaseInfo.getMetadata(layer.getTableName()));
            }

            int pos = fieldSpinner.getSelectedItemPosition();

            // Builds one of three query shapes with 4, 3 or 2 columns; SelectionSearchTask tells
            // them apart by that column count, so the order and number of columns must be kept.
            if (null == tableInfo || ResultMetadata.DescriptionMode.NONE.equals(tableInfo.getDescriptionMode(pos))) {

                if (null != tableInfo && ResultMetadata.ValueType.DATE.equals(tableInfo.getValueType(pos))) {
                    // Stored values are divided by 1000 and read as seconds, so they are treated
                    // as milliseconds; grouping by the formatted day shows each day once, and
                    // the_date keeps one raw value that SelectionSearchTask matches on.
                    sql = "SELECT "
                            + layer.getTableName() + "." + selectedField + " AS _id, "
                            + "strftime('%d.%m.%Y\u0433.', datetime(" + layer.getTableName() + "." + selectedField + " / 1000, 'unixepoch', 'localtime')) AS description, "
                            + "typeof(" + selectedField + "), "
                            + layer.getTableName() + "." + selectedField + " as the_date FROM " + layer.getTableName()
                            + " GROUP BY description ORDER BY " + layer.getTableName() + "." + selectedField;
                } else {
                    // typeof is the third column so SelectionSearchTask can bind a REAL value as a
                    // double instead of as text.
                    sql = "SELECT " + layer.getTableName() + "." + selectedField + " AS _id, " + layer.getTableName() + "." + selectedField + " AS description, typeof(" + selectedField + ") FROM " + layer.getTableName() + " GROUP BY description ORDER BY description";
                }
            } else {
                // the field refers to a description table in the attached description database
                String tableName = tableInfo.getDescriptionTable(pos);
                String columnName = tableInfo.getDescriptionKey(pos);

                // The join with the main table keeps only descriptions whose key occurs in the
                // searched field; _id holds the key, and the description table is read from the
                // attached database alias dbDescrName.
                sql = "SELECT d." + columnName + " AS _id, d.description AS description FROM " + dbDescrName + "." + tableName + " d, main." + layer.getTableName() + " t WHERE d." + columnName + " = t." + selectedField + " GROUP BY d.description ORDER BY d.description";
            }

            searchTask = new SuggestionLoadTask(sql, this);
            ((SuggestionLoadTask)searchTask).execute();
        }
    }

    /**
     * Shows the title of the given page and the previous and next arrows where there is a page to go to.
     * 
     * @param position
     *        Index of the current page
     */
    final void updatePageTitle(int position) {
        android.support.v4.view.PagerAdapter adapter = resultPager.getAdapter();

        if (null == adapter) {
            return;
        }

        // The title comes from the pager adapter, for example page 1 of 5.
        resultLabel.setText(adapter.getPageTitle(position));

        // With 5 pages, position 0 hides the previous arrow and position 4 hides the next arrow.
        previousButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(position < adapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Restores the form to its pre-search state; swapCursor with null also closes the previous
     * result cursor.
     */
    final void resetResults() {

        searchButton.setVisibility(View.VISIBLE);
        showOnMapButton.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.GONE);
        swapCursor(null);
    }

    final boolean hasLayerSelected() {
        // Also true for a data table whose version is not -1; ResultFinishTask uses that version
        // as the layer id it packs into the result.
        return ((null != layerTypes && layerSpinner.getSelectedItemPosition() < layerTypes.length) || (null != layer && -1 != layer.getVersion()));
    }

    @Override
    public CompiledStatement getSchema() {
        return databaseInfo;
    }

    /**
     * With an empty fragment back stack this is the normal up navigation; otherwise the search
     * results are cleared instead.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (0 == getSupportFragmentManager().getBackStackEntryCount()) {
            return super.onSupportNavigateUp();
        }
        resetResults();
        return true;
    }

    @Override
    public ProjectBase getProject() {
        return project;
    }

    @Override
    public ColumnInfo getTableInfo() {
        return layer;
    }

    private class LayerListAdapter extends ArrayAdapter<ColumnInfo> {
        /**
         * Positions below layerCount are layer types and get the layers icon; the rest are data
         * tables and get the data icon.
         */
        private final int layerCount;

        LayerListAdapter(Context context, int spinnerItem, ColumnInfo[] list, int layerCount) {
            super(context, spinnerItem, list);
            this.layerCount = layerCount;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Both views put getKeyName into the row text and not the default toString text that
            // ArrayAdapter shows.
            View view = super.getDropDownView(position, convertView, parent);
            TextView rowText = (TextView)view.findViewById(android.R.id.text1);

            rowText.setCompoundDrawablesWithIntrinsicBounds(position < layerCount ? R.drawable.ic_action_layers : R.drawable.ic_action_showdata, 0, 0, 0);
            rowText.setGravity(Gravity.CENTER_VERTICAL);

            ColumnInfo info = getItem(position);

            if (null != info) {
                rowText.setText(info.getKeyName());
            }
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView rowText = (TextView)view.findViewById(android.R.id.text1);

            rowText.setCompoundDrawablesWithIntrinsicBounds(position < layerCount ? R.drawable.ic_action_layers : R.drawable.ic_action_showdata, 0, 0, 0);
            rowText.setGravity(Gravity.CENTER_VERTICAL);

            ColumnInfo info = getItem(position);

            if (null != info) {
                rowText.setText(info.getKeyName());
            }
            return view;
        }
    }

    /**
     * Builds the combined list for layerSpinner: one label per layer type followed by the
     * project's data table entries.
     */
    static class TableLoadTask extends AsyncTask<Void, Void, ColumnInfo[]> {
        private final WeakReference<SearchActivity> activityRef;

        TableLoadTask(SearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            // The dialog is shown already at construction, on the UI thread, before execute is
            // called.
            if (!activity.progressDialog.isShowing()) {
                activity.progressDialog.show();
            }
        }

        @Override
        protected ColumnInfo[] doInBackground(Void... aVoid) {
            SearchActivity activity = activityRef.get();
            if (null == activity) {
                return null;
            }
            // layerTypes is set on the background thread and read on the UI thread only after
            // onPostExecute, which is where the spinner gets its adapter.
            activity.layerTypes = activity.project.getLayerTypes();
            ColumnInfo[] styles = activity.project.getStyles();
            // For example, 3 layer types and 2 styles give 5 entries: positions 0 to 2 are labels
            // and positions 3 and 4 are styles[0] and styles[1].
            int count = activity.layerTypes.length + styles.length;

            if (1 > count) {
                return new ColumnInfo[0];
            }
            ColumnInfo[] layerInfos = new ColumnInfo[count];

            for (int i = 0; i < count; ++i) {
                if (i < activity.layerTypes.length) {
                    String name = activity.layerTypes[i].name();
                    layerInfos[i] = new SearchLabelItem(this, name);
                } else {
                    layerInfos[i] = styles[i - activity.layerTypes.length];
                }
            }
            return layerInfos;
        }

        @Override
        protected void onPostExecute(ColumnInfo[] result) {
            SearchActivity activity = activityRef.get();
            if (null == activity || null == result) {
                return;
            }
            try {
                // A project with neither layer types nor tables has nothing to search, so the
                // activity ends; the finally block below still clears searchTask.
                if (1 > result.length) {
                    Toast.makeText(activity, R.string.no_tables_exists, Toast.LENGTH_LONG).show();
                    activity.finish();
                    return;
                } else {
                    activity.layers = result;
                    ArrayAdapter<ColumnInfo> adapter = activity.new LayerListAdapter(activity, android.R.layout.simple_spinner_item, activity.layers, activity.layerTypes.length);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    activity.layerSpinner.setAdapter(adapter);
                }
            } finally {
                // searchTask must be null before loadLayer, because loadLayer refuses to start
                // while a task is set.
                activity.searchTask = null;
                if (-1 != activity.savedLayerPos) {
                    // setSelection with animate false, and savedLayerPos reset first, because
                    // loadLayer ignores the call while the saved position is still set.
                    activity.layerSpinner.setSelection(activity.savedLayerPos, false);
                    activity.savedLayerPos = -1;
                    activity.loadLayer();
                } else if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
            // The listener is attached only after the restored selection is applied, and is
            // skipped when the empty-project branch returns.
            activity.layerSpinner.setOnItemSelectedListener(new LayerSpinnerListener(this, activity));
        }
    }

    /**
     * Resolves the description metadata for the chosen table, attaching its description database
     * on first use, and lists the table's fields.
     */
    static class FieldLoadTask extends AsyncTask<Void, Void, String[]> {
        private final WeakReference<SearchActivity> activityRef;

        FieldLoadTask(SearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            // The spinner stays disabled and without a listener until onPostExecute sets the new
            // field list.
            activity.fieldSpinner.setOnItemSelectedListener(null);
            activity.fieldSpinner.setEnabled(false);
            activity.tableInfo = null;
        }

        @Override
        protected String[] doInBackground(Void... nothing) {
            SearchActivity activity = activityRef.get();
            if (null == activity) {
                return null;
            }
            // databaseId keys both the metadata cache and the name of the attached description
            // database, for example "db_descr7" for id 7.
            activity.databaseId = activity.project.getIdByName(activity.layer.getTableName());
            activity.databaseInfo = activity.databaseInfoCache.get(activity.databaseId);
            activity.dbDescrName = "db_descr" + activity.databaseId;

            // Only a cache miss attaches a database; a failure leaves databaseInfo null, nothing
            // is cached, and the next load tries again.
            if (null == activity.databaseInfo) {

                try {
                    activity.project.sendTagEvent();
                    activity.databaseInfo = DescriptionRegistry.getDescriptions().getTable();
                    TempDatabase.attach(activity.getApplicationContext(), activity.project.getDatabase(), activity.databaseInfo.getSourceName(), activity.dbDescrName);
                    activity.databaseInfoCache.put(activity.databaseId, activity.databaseInfo);
                } catch (Exception e) {
                    activity.databaseInfo = null;
                }
            }
            // With metadata the spinner shows field titles; without it the plain column names are
            // shown and also used in queries.
            activity.tableInfo = (null == activity.databaseInfo ? null : activity.databaseInfo.getMetadata(activity.layer.getTableName()));

            String[] columnNames = null;

            if (null != activity.tableInfo) {
                columnNames = new String[activity.tableInfo.getFieldCount()];
                for (int i = 0; i < columnNames.length; ++i) {
                    columnNames[i] = activity.tableInfo.getFieldTitle(i);
                }
            } else {
                columnNames = activity.project.getColumnNames(activity.layer.getTableName());
            }
            return columnNames;
        }

        @Override
        protected void onPostExecute(String[] columnNames) {
            SearchActivity activity = activityRef.get();
            if (null == activity || null == columnNames) {
                return;
            }

            try {
                // With no fields the spinner keeps its previous adapter, but the finally block
                // still clears searchTask.
                if (1 > columnNames.length) {
                    return;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, columnNames);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                activity.fieldSpinner.setAdapter(adapter);
            } finally {

                activity.searchTask = null;

                // A restored field position is applied and consumed before loadSuggestions, whose
                // saved-position guard would skip it otherwise.
                if (-1 != activity.savedFieldPos) {
                    activity.fieldSpinner.setSelection(activity.savedFieldPos, false);
                    if (null == activity.tableInfo) {
                        // Without metadata, the shown names are the column names. With metadata,
                        // the query uses getFieldName and not the shown getFieldTitle.
                        activity.selectedField = columnNames[activity.savedFieldPos];
                    } else {
                        activity.selectedField = activity.tableInfo.getFieldName(activity.savedFieldPos);
                    }
                    activity.savedFieldPos = -1;
                    activity.loadSuggestions();
                } else if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
            // Attached after any restored selection, so applying the saved position does not start
            // a second suggestion load.
            activity.fieldSpinner.setOnItemSelectedListener(new SearchSpinnerListener(this, activity));
            activity.fieldSpinner.setEnabled(true);
        }
    }

    /**
     * Runs a suggestion query and installs its cursor either in the ident input as autocomplete
     * rows or in the selection spinner.
     */
    static class SuggestionLoadTask extends AsyncTask<Void, Void, Cursor> {
        private final WeakReference<SearchActivity> activityRef;
        final String sql;

        SuggestionLoadTask(String sql, SearchActivity activity) {
            this.sql = sql;
            this.activityRef = new WeakReference<>(activity);

            if (false == activity.progressDialog.isShowing()) {
                activity.progressDialog.show();
            }
            // Shows the ident input or the value spinner to match the current search type before
            // the query finishes.
            if (activity.isIdentSearch()) {
                activity.identInput.setVisibility(View.VISIBLE);
                activity.selectionSpinner.setVisibility(View.GONE);
            } else {
                activity.selectionSpinner.setVisibility(View.VISIBLE);
                activity.identInput.setVisibility(View.GONE);
                activity.selectionSpinner.setEnabled(false);
                activity.selectionSpinner.setOnItemSelectedListener(null);
            }
        }

        @Override
        protected Cursor doInBackground(Void... aVoid) {
            SearchActivity activity = activityRef.get();
            // The query runs on the background thread; the cursor it returns is closed by the
            // adapter that takes it or by onPostExecute.
            return (null == activity ? null : activity.project.getDatabase().rawQuery(sql, null));
        }

        @Override
        protected void onPostExecute(Cursor result) {
            if (null == result) {
                return;
            }
            SearchActivity activity = activityRef.get();
            // The cursor is closed here because no adapter will take ownership of it.
            if (null == activity) {
                result.close();
                return;
            }
            try {
                // With exactly one distinct value there is nothing to choose, so the dialog
                // explains this and search is disabled; the finally block still clears searchTask.
                if (result.getCount() == 1) {
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    new AlertDialog.Builder(activity).setCancelable(true).setMessage(R.string.search_only_one).create().show();
                    activity.searchButton.setEnabled(false);
                    result.close();
                    return;
                }
                if (activity.isIdentSearch()) {
                    SuggestionCursorAdapter adapter = activity.new SuggestionCursorAdapter(activity, result, new String[] {"description" }, new int[] {android.R.id.text1 }, 0);
                    adapter.setFilterQueryProvider(new SearchQueryProvider(this, activity));

                    // A restored ident is put in the input before the watcher below is added, so
                    // restoring it does not run through the new watcher.
                    if (null != activity.savedIdent) {
                        activity.identInput.setText(activity.savedIdent);
                        activity.savedIdent = null;
                    }

                    // Decimal points are accepted only when the value BitPacking.getHigh returns
                    // for databaseId maps to FileType.CAD and the low 32 bits of databaseId are at
                    // least 262144.
                    boolean decimalAllowed = FileType.CAD.equals(FileType.fromCode(BitPacking.getHigh(activity.databaseId))) && 262144 <= (int)activity.databaseId;

                    // Without decimals the listener accepts only digits, with no sign and no
                    // decimal point.
                    activity.identInput.setKeyListener(decimalAllowed ? DigitsKeyListener.getInstance("0123456789.") : DigitsKeyListener.getInstance(false, false));

                    // The old adapter's cursor is released before the new adapter replaces it.
                    android.support.v4.widget.CursorAdapter oldAdapter = (android.support.v4.widget.CursorAdapter)activity.identInput.getAdapter();
                    if (null != oldAdapter) {
                        oldAdapter.changeCursor((Cursor)null);
                    }
                    activity.identInput.setAdapter(adapter);
                    // Removing the previous watcher keeps only one watcher on the input after
                    // repeated loads.
                    if (null != activity.identWatcher) {
                        activity.identInput.removeTextChangedListener(activity.identWatcher);
                    }
                    activity.identWatcher = new SearchTextWatcher(this, decimalAllowed, activity, adapter);
                    activity.identInput.addTextChangedListener(activity.identWatcher);
                    // Search is enabled only when the input already holds text, for example
                    // restored text.
                    activity.searchButton.setEnabled(false == "".equals(activity.identInput.getText().toString()));
                } else {
                    activity.selectionSpinner.setAdapter(activity.new SuggestionCursorAdapter(activity, result, new String[] {"description" }, new int[] {android.R.id.text1 }, 0));
                    activity.searchButton.setEnabled(true);

                    // A restored selection is applied and consumed here; this is also what lets
                    // startSearch run a selection search.
                    if (-1 != activity.savedSelectionPos) {
                        activity.selectionSpinner.setSelection(activity.savedSelectionPos, false);
                        activity.savedSelectionPos = -1;
                    } else {
                        activity.selectionSpinner.setSelection(0, false);
                    }
                }
            } finally {
                activity.searchTask = null;
            }
            // A non-negative savedFragmentPos marks a restore that ended in a search, so it is run
            // again now that the suggestions are in place.
            if (-1 < activity.savedFragmentPos) {
                activity.savedFragmentPos = -1;
                activity.startSearch();
                // If startSearch declines, for example because the ident is empty, no task will
                // dismiss the dialog, so it is dismissed here.
                if (null == activity.searchTask && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            } else if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            // Attached only after the selection is set, so the programmatic selection above does
            // not fire the listener.
            activity.selectionSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, activity));
            activity.selectionSpinner.setEnabled(true);
        }
    }

    class SuggestionCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter {

        SuggestionCursorAdapter(Context context, Cursor cursor, String[] from, int[] to, int flags) {
            super(context, android.R.layout.simple_list_item_1, cursor, from, to, flags);
            Log.v("Search", "mTableInfo is " + (null == tableInfo ? "null" : tableInfo));
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // If the query has no description column the default conversion is used; a NULL
            // description is shown as the none label.
            int nameIdx = cursor.getColumnIndex("description");

            if (-1 == nameIdx) {
                return super.convertToString(cursor);
            }

            if (cursor.isNull(nameIdx)) {
                return getText(R.string.none_selection);
            }
            return cursor.getString(nameIdx);
        }

    }

    private static class IdentSearchTask extends AsyncTask<Void, Void, Cursor> {
        private final WeakReference<SearchActivity> activityRef;
        private String identText;

        IdentSearchTask(SearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            // The text is read on the UI thread at construction, since doInBackground cannot touch
            // the view.
            this.identText = activity.identInput.getText().toString();
        }

        @Override
        protected Cursor doInBackground(Void... aVoid) {
            SearchActivity activity = activityRef.get();
            // The ident is bound as a parameter, and the field is compared by exact equality.
            return (null == activity || null == identText || "".equals(identText) ? null : activity.project.getDatabase().query(activity.layer.getTableName(), new String[] {"_id" }, activity.selectedField + " = ?", new String[] {identText }, null, null, null));
        }

        @Override
        protected void onPostExecute(Cursor result) {
            SearchActivity activity = activityRef.get();
            if (null == activity) {
                if (null != result) {
                    result.close();
                }
                return;
            }
            // Cleared before the result is handled, so a new search can start right away, even
            // from the empty-result path.
            activity.searchTask = null;

            // No match shows the searched ident in a toast and returns the form to its pre-search
            // state.
            if (null == result || 1 > result.getCount()) {

                if (null != result) {
                    result.close();
                }
                Toast.makeText(activity, activity.getString(R.string.could_not_find_ident, identText), Toast.LENGTH_SHORT).show();
                activity.resetResults();
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            } else {
                activity.swapCursor(result);
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
        }

    }
    private static class SelectionSearchTask  extends AsyncTask<Void, Void, Cursor> {
        private final WeakReference<SearchActivity> activityRef;
        private final Cursor spinnerCursor;

        SelectionSearchTask(SearchActivity activity) {
            activityRef = new WeakReference<>(activity);
            if (!activity.progressDialog.isShowing()) {
                activity.progressDialog.show();
            }

            // The search button stays hidden until resetResults shows it again after an empty
            // result or a new table.
            activity.searchButton.setVisibility(View.GONE);
            // The selected item of a cursor adapter is its cursor moved to the selected suggestion
            // row.
            spinnerCursor = (Cursor)activity.selectionSpinner.getSelectedItem();
        }

        @Override
        protected Cursor doInBackground(Void... aVoid) {
            SearchActivity activity = activityRef.get();
            if (null == activity || null == spinnerCursor) {
                return null;
            }
            // Four columns means the date query; column 3 holds the raw stored value, matched as a
            // long, or with IS NULL when it is NULL.
            if (spinnerCursor.getColumnCount() == 4) {
                if (spinnerCursor.isNull(3)) {
                    return activity.project.getDatabase().query(activity.layer.getTableName(), new String[] {"_id" }, activity.selectedField + " IS NULL", null, null, null, null);
                }
                return activity.project.getDatabase().query(activity.layer.getTableName(), new String[] {"_id" }, activity.selectedField + " = ?", new String[] {Long.toString(spinnerCursor.getLong(3)) }, null, null, null);
            }
            // Fewer than 3 columns is a description join and compares text; with 3 columns, a
            // typeof of real, for example 2.5, is bound as "2.5" and anything else as the text in
            // column 0.
            ColumnType desiredType = (spinnerCursor.getColumnCount() < 3 ? ColumnType.TEXT : "real".equalsIgnoreCase(spinnerCursor.getString(2)) ? ColumnType.REAL : ColumnType.TEXT);
            Object value = (ColumnType.REAL == desiredType ? spinnerCursor.getDouble(0) : spinnerCursor.getString(0));
            Log.v("Search", "Search in " + activity.layer + "." + activity.selectedField + " for " + (null == value ? "null" : value.toString()));
            return activity.project.getDatabase().query(activity.layer.getTableName(), new String[] {"_id" }, activity.selectedField + " = ?", new
                    String[] {(ColumnType.REAL == desiredType
                    ? Double.toString(Double.class.cast(value)) :
                    String.class.cast(value)) }, null, null,
                    null);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            SearchActivity activity = activityRef.get();
            if (null == activity) {
                if (null != result) {
                    result.close();
                }
                return;
            }
            activity.searchTask = null;
            // An empty result only resets the form; unlike the ident search, no toast is shown.
            if (null == result || 1 > result.getCount()) {
                if (null != result) {
                    result.close();
                }
                activity.resetResults();
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                return;
            }
            activity.swapCursor(result);
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }
    }
    static class ResultFinishTask extends AsyncTask<Void, Void, Cursor> {
        private final WeakReference<SearchActivity> activityRef;
        private final LayerInfo layerInfo;
        private final int pageIndex;
        private int layerId;

        ResultFinishTask(SearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            // Shown at construction because the lookup below can take time and the activity
            // finishes once it is done.
            activity.progressDialog.show();
            int selectedItemPosition = activity.layerSpinner.getSelectedItemPosition();
            // A layer type gives a BaseProject whose lookup happens in the background; a data
            // table uses its version directly as the layer id.
            if (selectedItemPosition < activity.layerTypes.length) {
                layerInfo = BaseProject.create(activity.project.getTag(),activity, activity.layerTypes[selectedItemPosition]);
            } else {
                layerId = activity.layer.getVersion();
                layerInfo = null;
            }
            // The result cursor is moved on the UI thread so doInBackground reads the row id of
            // the page on screen.
            pageIndex = activity.resultPager.getCurrentItem();
            activity.cursor.moveToPosition(pageIndex);
        }

        @Override
        protected Cursor doInBackground(Void... aVoid) {
            SearchActivity activity = activityRef.get();
            if (null == activity) {
                return null;
            }
            Cursor cursor;
            if (null != layerInfo) {
                // For a layer type, the layer id is the polygon column index found for its type,
                // and that id also decides which table to search.
                layerId = activity.project.findColumnIndex(layerInfo.getType(), AbstractFeature.FeatureType.POLYGON);
                String tableName = activity.project.getTableName(activity.project.getColumnWidth(layerId));
                if (null == tableName) {
                    return null;
                }
                // Finds every row whose name column equals the title value of the directory row
                // with the current result's id.
                cursor = activity.project.getDatabase().rawQuery("SELECT _id FROM " + tableName + " WHERE " + layerInfo.getName() + " = (SELECT " + layerInfo.getTitle() + " FROM " + layerInfo.getDirectory() + " WHERE _id = ?)", new String[] {activity.cursor.getString(0) });
            } else if (null != activity.layer) {
                // For a data table only the current row itself is returned, so the caller gets one
                // id.
                cursor = activity.project.getDatabase().query(activity.layer.getTableName(), new String[] {"_id" }, "_id = ?", new String[] {activity.cursor.getString(0) }, null, null, null);
            } else {
                return null;
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            SearchActivity activity = activityRef.get();
            if (null == activity) {
                if (null != result) {
                    result.close();
                }
                return;
            }
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }

            // Null means no table was found for the layer; the activity then stays open.
            if (null == result) {
                Toast.makeText(activity, R.string.could_not_find_layer_data_table, Toast.LENGTH_LONG).show();
                return;
            }

            int count = result.getCount();
            if (1 > count) {
                result.close();
                return;
            }

            // Each row id is combined with layerId through DrawingRenderer.packKey, giving one
            // long per matching row.
            long[] values = new long[count];
            for (int i = 0; i < values.length; ++i) {
                result.moveToPosition(i);
                values[i] = DrawingRenderer.packKey(layerId, result.getInt(0));
            }

            Intent intent = new Intent();
            // These extras use the same keys onCreate reads, so opening the search again with them
            // restores the table, field, value and page.
            intent.putExtra("com.galmelor.pointer.result", values)
                    .putExtra("com.galmelor.pointer.table_id", activity.layerSpinner.getSelectedItemPosition())
                    .putExtra("com.galmelor.pointer.field", activity.fieldSpinner.getSelectedItemPosition())
                    .putExtra("com.galmelor.pointer.selection", activity.selectionSpinner.getSelectedItemPosition())
                    .putExtra("com.galmelor.pointer.selected_fragment", 2)
                    .putExtra("com.galmelor.pointer.page", pageIndex);

            // The ident text is added only for an ident search, since otherwise the value spinner
            // position holds the choice.
            if (activity.isIdentSearch()) {
                intent.putExtra("com.galmelor.pointer.ident", activity.identInput.getText().toString());
            }

            activity.setResult(RESULT_OK, intent);
            result.close();
            activity.finish();
        }
    }

    private class SearchPagerAdapter extends FragmentStatePagerAdapter {
        SearchPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // One page per result row; with no cursor the pager is empty.
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public Fragment getItem(int i) {
            Bundle args = new Bundle(1);
            // The shared result cursor is moved to the page's row, and only its row id is passed
            // to the fragment.
            cursor.moveToPosition(i);
            args.putInt("com.galmelor.pointer.row_id", cursor.getInt(0));
            Fragment fragment = new DisplayDataFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so pages
            // from a previous cursor are never reused.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Passes the one-based page number and the page count, for example 1 and 5 for the
            // first of five pages.
            return getString(R.string.page_num_of_count, position + 1, getCount());
        }
    }
    /**
     * Closes the old result cursor before taking the new one; null clears the results without
     * showing the results layout.
     */
    private void swapCursor(Cursor newCursor) {
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = newCursor;
        if (null != cursor) {
            showResultPage();
        }
        // Show on map appears only with results and a table that can be turned into map ids.
        if (hasLayerSelected()) {
            if (null != cursor) {
                showOnMapButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
