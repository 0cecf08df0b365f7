/*
 * Lets the user pick a label template for one layer and choose whether label positions come from
 * geometry or from database columns, then hands that choice to the host activity through
 * Callbacks. When the view is created, ColumnsLoadTask reads the layer's columns and matching
 * templates off the main thread and fills the template spinner. startTemplateLoad runs
 * TemplateLoadTask, which installs a LabelDataColumnAdapter as the list adapter. Both tasks reach
 * the fragment through weak references and share its column arrays and templateLoader. The
 * Generate menu item stays enabled only while the adapter reports complete and either geometry
 * mode is checked or columns have been selected.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.drawing.labels.template.adapter.LabelDataColumnAdapter;
import com.galmelor.pointer.lib.label.LabelTemplate;
import com.galmelor.pointer.lib.label.LabelTemplateLoader;
import com.galmelor.pointer.lib.project.ProjectBase;

import app.bits.BitPacking;
import app.format.FileType;
import app.layer.cache.LayerInfo;
import app.resource.ColumnType;
import app.resource.Cursor2;
import app.resource.SqlException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement Callbacks, and the fragment listens to its own column adapter
 * for completeness changes.
 */
public class GenerateLabelsFragment extends ListFragment implements LabelDataColumnAdapter.OnChangeListener {

    private LabelTemplateLoader templateLoader;
    private Spinner templateSpinner;
    private RadioButton geometryRadio;
    private RadioButton databaseRadio;
    private Button changeColumnsButton;
    private MenuItem generateItem;
    private Callbacks callbacks;
    /**
     * Column names of the layer, read once by ColumnsLoadTask and passed to each
     * LabelDataColumnAdapter; null until read.
     */
    private String[] layerColumns = null;
    /**
     * Names of the layer's REAL columns, read once; it stays null when the project returns no
     * list, and then database mode is disabled.
     */
    String[] tableColumns = null;
    /**
     * Columns chosen for database positions; null means none chosen, which forces geometry mode
     * and blocks Generate in database mode.
     */
    private String[] selectedColumns = null;
    /**
     * Kept so that a newer template load can cancel the running one.
     */
    private TemplateLoadTask loadTemplateTask = null;
    /**
     * Read from the arguments in onCreate and used by every load task to query the project.
     */
    private int layerId = -1;

    /**
     * Returns the adapter's constant values, not the selectedColumns field; null before any
     * template adapter is installed.
     */
    public String[] getSelectedColumns() {

        LabelDataColumnAdapter adapter = (LabelDataColumnAdapter) getListAdapter();

        return null == adapter? null : adapter.getConstantValues();
    }

    public String[] getAvailableColumns() {

        // Null until ColumnsLoadTask has read the layer columns, even if an adapter already
        // exists.
        if (null == layerColumns) {
            return null;
        }

        LabelDataColumnAdapter adapter = (LabelDataColumnAdapter) getListAdapter();

        return null == adapter? null : adapter.getColumnNames();
    }

    /**
     * Spinner adapter whose item ids are template ids, so getSelectedTemplateId can read the id
     * straight from the spinner; a null item yields -1.
     */
    private class TemplateAdapter extends ArrayAdapter<LabelTemplate> {

        TemplateAdapter(Context context, List<LabelTemplate> templates) {
            super(context, android.R.layout.simple_spinner_item, templates);
        }

        @Override
        public long getItemId(int position) {

            LabelTemplate t = getItem(position);

            return null == t? -1 : t.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Must be implemented by the host activity; onAttach enforces this.
     */
    public interface Callbacks {

        ProjectBase getProject();

        /**
         * Receives null in geometry mode, otherwise the selected database columns.
         */
        void onGenerateLabels(String[] columns);
    }

    @Override
    public void onAttach(Context context) {

        // Fails before attaching when the host can't supply the project or receive the result.
        if (false == context instanceof Callbacks) {
            throw new IllegalStateException();
        }

        super.onAttach(context);

        callbacks = (Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();

        layerId = args.getInt("com.galmelor.pointer.layer_id");

        // A layer id of -1 is refused, since every load task queries the project by this id.
        if (-1 == layerId) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_generate_labels, menu);

        generateItem = menu.findItem(R.id.itemGenerateLabelsGenerate);

        LabelDataColumnAdapter adapter = (LabelDataColumnAdapter) getListAdapter();

        if (null == adapter) {
            generateItem.setEnabled(false);
        } else {
            // Same rule as onChanged: the adapter is complete and either geometry mode is on or
            // some columns are selected.
            generateItem.setEnabled(adapter.isComplete() && (null != selectedColumns || geometryRadio.isChecked()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_generate_labels, container, false);

        templateSpinner = (Spinner) v.findViewById(R.id.spinnerGenerateLabelsTemplate);
        geometryRadio = (RadioButton) v.findViewById(R.id.radioGenerateLabelsCentroidGeometry);
        databaseRadio = (RadioButton) v.findViewById(R.id.radioGenerateLabelsCentroidDatabase);
        changeColumnsButton = (Button) v.findViewById(R.id.buttonGenerateLabelsCentroidColumnsChange);

        return v;
    }

    @Override
    public void onDetach() {

        callbacks = null;

        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation only pops this fragment off the back stack.
            case android.R.id.home:

                Activity a = getActivity();

                if (null != a) {

                    FragmentManager fm = getFragmentManager();

                    if (null != fm) {

                        fm.popBackStack();
                    }
                }

                return true;
            case R.id.itemGenerateLabelsGenerate:

                a = getActivity();

                if (null != a && null != callbacks) {

                    // Database mode with no chosen columns can't give positions, so the user gets
                    // a message instead of a result.
                    if (databaseRadio.isChecked() && null == selectedColumns) {

                        Toast.makeText(a, a.getString(R.string.please_select_centroid_data_columns_or_else), Toast.LENGTH_LONG).show();

                    } else {

                        // The fragment is popped first, then the host gets null for geometry mode
                        // or the chosen columns for database mode.
                        FragmentManager fm = getFragmentManager();

                        if (null != fm) {

                            fm.popBackStack();
                        }

                        callbacks.onGenerateLabels(geometryRadio.isChecked()? null : selectedColumns);
                    }
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity a = getActivity();

        if (null == a) {
            return;
        }

        Bundle args = getArguments();

        a.setTitle(args.getString("com.galmelor.pointer.title"));

        if (null == selectedColumns) {

            // With no columns chosen, the none string fills both format arguments.
            String none = getString(R.string.none_selection);

            databaseRadio.setText(getString(R.string.use_database_columns, none, none));

        } else {

            // Each element of the array becomes one format argument.
            databaseRadio.setText(getString(R.string.use_database_columns, selectedColumns));

            Log.v("GenerateLabelsFragment", databaseRadio.getText().toString());
        }

        // The listener is built anew on each resume with the current activity.
        changeColumnsButton.setOnClickListener(new SelectColumnsClickListener(this, a));

        LabelDataColumnAdapter adapter = (LabelDataColumnAdapter) getListAdapter();

        // Resyncs the Generate item with the adapter's current completeness.
        if (null != adapter) {
            onChanged(adapter.isComplete());
        }
    }

    /**
     * Loads the layer's column names once, then finds the templates for the layer's table and
     * type, and fills the spinner and radio buttons on the main thread.
     */
    static class ColumnsLoadTask extends AsyncTask<Void, Void, List<LabelTemplate>> {

        private final WeakReference<GenerateLabelsFragment> fragmentRef;
        /**
         * X and Y column names found among the REAL columns; filled only when tableColumns was
         * still null, so a later run leaves both null.
         */
        private final String[] axisNames = new String[]{null, null};

        /**
         * Runs on the calling thread and disables the spinner, its listener and the change button
         * while loading; onPostExecute turns them back on when templates arrive.
         */
        ColumnsLoadTask(GenerateLabelsFragment f) {

            fragmentRef = new WeakReference<>(f);

            f.templateSpinner.setEnabled(false);
            f.templateSpinner.setOnItemSelectedListener(null);
            f.changeColumnsButton.setEnabled(false);
        }

        @Override
        protected List<LabelTemplate> doInBackground(Void... params) {

            // Any missing piece (fragment, activity, callbacks or project) yields null, which
            // onPostExecute treats as having no templates.
            GenerateLabelsFragment f = fragmentRef.get();

            if (null == f) {
                return null;
            }

            FragmentActivity a = f.getActivity();

            Callbacks cb = f.callbacks;

            if (null == a || null == cb) {
                return null;
            }

            ProjectBase p = cb.getProject();

            if (null == p) {
                return null;
            }

            // Cached on the fragment, so later runs skip this query.
            if (null == f.layerColumns) {
                f.layerColumns = p.getColumnNamesForLayer(f.layerId);
            }

            if (null == f.tableColumns) {

                ArrayList<String> realColumns = p.getColumnsOfType(f.layerId, ColumnType.REAL);

                if (null != realColumns) {

                    f.tableColumns = realColumns.toArray(new String[realColumns.size()]);

                    for (String name : f.tableColumns) {

                        // The match ignores case; for example REAL columns [area, x, Y] give
                        // axisNames {x, Y}, and the loop stops at Y.
                        if ("X".equalsIgnoreCase(name)) {

                            axisNames[0] = name;

                        } else if ("Y".equalsIgnoreCase(name)) {

                            axisNames[1] = name;
                        }

                        if (null != axisNames[0] && null != axisNames[1]) { // Both axis columns found

                            break;
                        }
                    }
                }
            }

            LayerInfo.LayerType type = p.getKeyInfo(f.layerId);

            // tableId comes from the project via getColumnWidth and getOffset; its high part is
            // read below as a file type code.
            long tableId = p.getOffset(p.getColumnWidth(f.layerId));

            if (null == f.templateLoader) {
                f.templateLoader = new LabelTemplateLoader(a);
            }

            int[] ids = f.templateLoader.findTemplateIds(tableId, type);

            // No ids means no templates, so null is returned.
            if (null == ids) {
                return null;
            }

            List<LabelTemplate> templates = f.templateLoader.getTemplates(ids);

            if (LayerInfo.LayerType.CADASTER.equals(type) && FileType.ZEM.equals(FileType.fromCode(BitPacking.getHigh(tableId)))) { // Cadaster layer from a ZEM source

                try { // On query failure no template is filtered out

                    int identValue;

                    // The query gives a boolean per row telling whether the stored ident equals
                    // the value composed from identm, identi and identn; only the first row is
                    // read.
                    Cursor2 c = p.getData().query("SELECT ident = identm * 1000000 + identi * 100 + identn FROM imoti LIMIT 1", null);

                    try {

                        if (c.moveToNext() && c.getBoolean(0)) { // Stored ident matches the composed form

                            identValue = 100;

                        } else {

                            // An empty imoti table also lands here, as no row counts as a match.
                            identValue = 1000;
                        }

                    } finally {
                        // Closed in finally so the cursor is released even if reading it throws.
                        c.close();
                    }

                    // Only the first matching template is removed and the list returned at once:
                    // id 8 when the first row matched, id 9 otherwise; if neither id is present
                    // the full list falls through.
                    for (int i = 0; i < templates.size(); i++) {

                        LabelTemplate t = templates.get(i);

                        if (100 == identValue && 8 == t.getId()){
                            templates.remove(i);
                            return templates;
                        } else if (1000 == identValue && 9 == t.getId()) {
                            templates.remove(i);
                            return templates;
                        }
                    }

                } catch (SqlException ignore) {
                    Log.d("GenerateLabelsFragment", "Couldn't filter out ident templates");
                }
            }

            return templates;
        }

        @Override
        protected void onPostExecute(List<LabelTemplate> templates) {

            GenerateLabelsFragment f = fragmentRef.get();

            if (null == f) {
                return;
            }

            // Null templates clear both the label list and the spinner, before the attachment
            // check below.
            if (null == templates) {

                f.setListAdapter(null);
                f.templateSpinner.setAdapter(null);

                return;
            }

            FragmentActivity a = f.getActivity();

            // UI updates are skipped if the fragment left its activity while loading.
            if (null == a || !f.isAdded() || f.isDetached() || f.isRemoving()) {
                return;
            }

            TemplateAdapter adapter = f.new TemplateAdapter(a, templates);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            f.templateSpinner.setAdapter(adapter);

            Bundle args = f.getArguments();

            // Defaults to 0 when no template was preselected; getPosition returns -1 if the
            // loader's template isn't in the list, and the spinner then keeps its default
            // position.
            int templateId = args.getInt("com.galmelor.pointer.selected_template", 0);

            f.templateSpinner.setEnabled(true);
            f.templateSpinner.setOnItemSelectedListener(new TemplateSelectedListener(this, f));

            LabelTemplate selectedTemplate = f.templateLoader.getTemplate(templateId);

            int position = adapter.getPosition(selectedTemplate);

            if (-1 != position) {
                f.templateSpinner.setSelection(position, false);
            }

            // Without REAL columns database mode is unavailable; otherwise it becomes the default
            // and its columns can be changed.
            if (null == f.tableColumns) {

                f.databaseRadio.setEnabled(false);
                f.databaseRadio.setText(R.string.database_table_not_imported);

            } else {

                f.changeColumnsButton.setEnabled(true);
                f.databaseRadio.setChecked(true);
            }

            // Without both axis columns (found on the first load only) or columns chosen before,
            // geometry is checked even if database mode was just checked.
            if (null != axisNames[0] && null != axisNames[1]) {

                // setSelectedColumns updates the radio text and the Generate item, and stores the
                // axisNames array itself.
                f.setSelectedColumns(axisNames);

            } else if (null == f.selectedColumns) {

                f.geometryRadio.setChecked(true);
            }
        }
    }

    /**
     * Loads the template whose id was given to the constructor (held in layerIdArg) and installs a
     * LabelDataColumnAdapter for it.
     */
    private static class TemplateLoadTask extends AsyncTask<Void, Void, LabelTemplate> {

        private final int layerIdArg;
        private final WeakReference<GenerateLabelsFragment> fragmentRef;

        TemplateLoadTask(int layerId, GenerateLabelsFragment f) {

            layerIdArg = layerId;
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        protected LabelTemplate doInBackground(Void... params) {

            GenerateLabelsFragment f = fragmentRef.get();

            if (null == f) {
                return null;
            }

            // Relies on templateLoader having been created by ColumnsLoadTask.
            return f.templateLoader.getTemplate(layerIdArg);
        }

        @Override
        protected void onPostExecute(LabelTemplate labelTemplate) {

            GenerateLabelsFragment f = fragmentRef.get();

            // A missing template leaves the current list adapter in place.
            if (null == f || null == labelTemplate) {
                return;
            }

            f.loadTemplateTask = null;

            FragmentActivity a = f.getActivity();

            if (null == a || !f.isAdded() || f.isDetached() || f.isRemoving()) {
                return;
            }

            // Built from the template and the layer columns; the fragment listens for its
            // completeness changes.
            LabelDataColumnAdapter adapter = new LabelDataColumnAdapter(a, labelTemplate, f.layerColumns);

            adapter.setListener(f);

            f.setListAdapter(adapter);
            f.onChanged(adapter.isComplete());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view starts a fresh ColumnsLoadTask, which keeps the spinner disabled until
        // templates arrive.
        new ColumnsLoadTask(this).execute();

        // The layout's empty view shows this hint until a template adapter is installed.
        TextView emptyListMessage = (TextView) getListView().getEmptyView();

        emptyListMessage.setText(R.string.template_not_selected);
    }

    public int getSelectedTemplateId() {

        // Works because TemplateAdapter has stable ids equal to template ids.
        return (int) templateSpinner.getSelectedItemId();
    }

    @Override
    public void onChanged(boolean complete) {

        // generateItem is null until the options menu exists; onCreateOptionsMenu applies the same
        // rule at that point.
        if (null != generateItem) {

            generateItem.setEnabled(complete && (geometryRadio.isChecked() || null != selectedColumns));
        }
    }

    protected void startTemplateLoad(int templateId) {

        // An earlier load is cancelled so its result can't replace the adapter for the newer
        // template, because AsyncTask skips onPostExecute for a cancelled task.
        if (null != loadTemplateTask) {

            loadTemplateTask.cancel(true);
        }

        loadTemplateTask = new TemplateLoadTask(templateId, this);
        loadTemplateTask.execute();
    }

    @SuppressLint("StringFormatMatches")
    public void setSelectedColumns(String[] columns) {

        // Null clears the choice: the radio shows none for both arguments and geometry mode is
        // checked.
        selectedColumns = columns;

        if (null != selectedColumns) {

            databaseRadio.setText(getString(R.string.use_database_columns, selectedColumns));

        } else {

            String none = getString(R.string.none_selection);

            databaseRadio.setText(getString(R.string.use_database_columns, none, none));
            geometryRadio.setChecked(true);
        }

        LabelDataColumnAdapter adapter = (LabelDataColumnAdapter) getListAdapter();

        // Generate stays disabled while no adapter exists.
        onChanged(null == adapter? false : adapter.isComplete());
    }
}
