/*
 * Shows one feature's attributes in a FeatureInfoFragment and, through a left drawer that lists
 * related tables, lets the user open the rows that reference that feature. ReferencedRowsTask
 * queries the referencing row ids for a relation, then replaces the container with a
 * FeatureInfoFragment or a DataPagerFragment and pushes a back-stack entry named after the
 * relation; onSupportNavigateUp pops back to the root feature. The fragment calls back through
 * FeatureInfoListener, and onLayerRequested runs FeatureLoadTask, which builds the
 * AbstractRecordSource kept in feature; onDestroy closes it. The selection field tracks which
 * referenced table is open and survives recreation through the saved instance state.
 */
package com.galmelor.pointer.lib.ui;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.cache.provider.AbstractRecordSource;
import com.galmelor.pointer.lib.cache.provider.ObjectType;
import com.galmelor.pointer.lib.cache.provider.ProviderException;
import com.galmelor.pointer.lib.cache.provider.ProviderRegistry;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.ui.fragments.DataPagerFragment;
import com.galmelor.pointer.lib.ui.fragments.FeatureInfoFragment;
import com.galmelor.pointer.lib.ui.fragments.FeatureInfoFragment.FeatureInfoListener;

import app.schema.TableSchema;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FeatureInfoActivity extends AppCompatActivity implements FeatureInfoListener {
    /**
     * Set in onCreateOptionsMenu, so it stays null until the menu exists; the drawer toggle checks
     * for that.
     */
    private MenuItem refTablesMenuItem;

    protected DrawerLayout drawer;

    @Override
    public void onBackPressed() {
        // Back finishes the activity outright, so back-stack entries for referenced rows are not
        // popped here. Returning to the original feature goes through onSupportNavigateUp().
        finish();
    }

    protected ListView referencedTablesList;

    protected ProjectBase project = null;
    private AbstractRecordSource feature = null;
    /**
     * Index in the referenced-tables list of the relation being shown, or INVALID_POSITION (-1)
     * while the root feature is displayed; ReferencedRowsTask sets it on success and Up navigation
     * resets it.
     */
    int selection = AdapterView.INVALID_POSITION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application may return no task, so it is executed only when present; it starts
        // before the layout is inflated.
        AsyncTask projectLoadTask = ((PointerApp) getApplication()).createProvider(this,
                new FeatureInfoActivityCallback(this));
        if(null != projectLoadTask) {
            projectLoadTask.execute(new Void[0]);
        }
        setContentView(R.layout.activity_feature_info);

        drawer = (DrawerLayout) findViewById(R.id.drawerFeatureInfo);
        referencedTablesList = (ListView) findViewById(R.id.listViewFeatureInfoReferencedTables);
        referencedTablesList.setEmptyView(findViewById(R.id.textViewFeatureInfoEmpty));
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Without an active project the activity finishes, and the early return skips the list and
        // drawer listeners, which would otherwise be wired to a screen with no data.
        project = ((PointerApp) getApplication()).getProject();
        if (project == null) {
            Toast.makeText(this, R.string.could_not_get_active_project,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        referencedTablesList.setOnItemClickListener(new FeatureInfoItemClickListener(this));

        // Restores the referenced-table index saved in onSaveInstanceState under the same key; a
        // fresh start keeps INVALID_POSITION.
        if(null != savedInstanceState) {
            selection = savedInstanceState.getInt("com.galmelor.pointer.selection",
                    AdapterView.INVALID_POSITION);
        }

        drawer.addDrawerListener(new FeatureInfoDrawerListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_feature_info, menu);

        refTablesMenuItem = menu.findItem(R.id.itemRefTables);

        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            if(null != feature) {
                // Releases the record source cached by FeatureLoadTask; a failure to close is only
                // logged, so destruction continues.
                feature.close();
            }
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Toggles the left drawer and keeps the menu item's checked state in step with it; apart
        // from the null-drawer case, the call still reaches super.
        if(id == R.id.itemRefTables) {
            if(null == drawer) {
                return true;
            }
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawers();
                if(null!=refTablesMenuItem) {
                    refTablesMenuItem.setChecked(false);
                }
            } else {
                drawer.openDrawer(Gravity.LEFT);
                if(null!=refTablesMenuItem) {
                    refTablesMenuItem.setChecked(true);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FragmentManager manager = getSupportFragmentManager();
        // Looking the fragment up by tag reuses the one the FragmentManager restores after
        // recreation; a new fragment, with a copy of the intent extras as arguments, is added only
        // when none exists.
        FeatureInfoFragment fragment = (FeatureInfoFragment) manager.findFragmentByTag("FeatureInfoFragment");
        if (null == fragment) {
            Bundle bundle = new Bundle(getIntent().getExtras());
            fragment = new FeatureInfoFragment();
            fragment.setArguments(bundle);
            manager.beginTransaction().replace(R.id.frameLayoutTableRowDataContainer, fragment,
                    "FeatureInfoFragment").commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.galmelor.pointer.selection", selection);
    }

    @Override
    public boolean onSupportNavigateUp() {
        FragmentManager manager = getSupportFragmentManager();
        // Leave the referenced-table view and return to the original feature
        if (manager.getBackStackEntryCount() > 0) {
            // Entry 0 is the first referenced view that was pushed, and its name is the relation
            // name, so "FeatureInfoFragment." plus that name matches the tag ReferencedRowsTask
            // gave its fragment.
            FragmentManager.BackStackEntry rootEntry = manager.getBackStackEntryAt(0);
            Fragment fragment = manager.findFragmentByTag("FeatureInfoFragment." +
                    rootEntry.getName());
            if (null != fragment) {
                manager.beginTransaction().remove(fragment).commit();
            }
            // Popping by the root id with POP_BACK_STACK_INCLUSIVE removes that entry and every
            // later one; with entries [roads, bridges], both go and the original feature fragment
            // returns.
            manager.popBackStack(rootEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            selection = AdapterView.INVALID_POSITION;
            if (null != referencedTablesList) {
                referencedTablesList.clearChoices();
            }
        } else {
            return super.onSupportNavigateUp();
        }

        return true;
    }

    @Override
    public ProjectBase getProject() {
        return project;
    }

    @Override
    public void onItemSelected(int selection) {
        FragmentManager manager = getSupportFragmentManager();
        // Only the fragment of the first back-stack entry is checked; when it is a pager, its
        // auto-hide timer restarts, and with no referenced view shown nothing happens.
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry rootEntry = manager.getBackStackEntryAt(0);
            Fragment fragment = manager.findFragmentByTag("FeatureInfoFragment." +
                    rootEntry.getName());
            if (null != fragment && fragment instanceof DataPagerFragment) {
                ((DataPagerFragment)fragment).restartAutoHide();
            }
        }
    }

    static class ReferencedRowsTask extends AsyncTask<Void, Void,
            ArrayList<Integer>> {

        /**
         * A weak reference keeps the task from holding a destroyed activity; each phase returns
         * early when it has been collected.
         */
        private final WeakReference<FeatureInfoActivity> activityRef;

        /**
         * Filled in the background and applied as the activity title only when referencing rows
         * are found.
         */
        private final StringBuilder title = new StringBuilder();

        private final int rowId;
        private final int position;
        private final int selectedIndex;
        private final ObjectType relation;

        ReferencedRowsTask(ObjectType relation, int position, int rowId, int selectedIndex,
                           FeatureInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
            this.relation = relation;
            this.rowId = rowId;
            this.position = position;
            this.selectedIndex = selectedIndex;
        }

        @Override
        protected ArrayList<Integer> doInBackground(Void... params) {
            FeatureInfoActivity activity = activityRef.get();
            if (null == activity || null == activity.project) {
                return null;
            }

                TableSchema schema = activity.project;
                // The table name comes from the schema via the project's getColumnWidth(position);
                // a null name skips the query and yields null.
                String tableName = schema.getTableName(activity.project.getColumnWidth(position));
                if (tableName != null) {
                    // The ORG edition titles the screen with the project title; other editions use
                    // the project name.
                    title.append(activity.getString(
                            R.string.title_feature_info, (PointerApp.Edition.ORG.equals(((PointerApp) activity.getApplication()).getEdition()) ?
                                    activity.project.getTitle() :
                                    activity.project.getName())));

                    try {
                        // Ids of the referenced rows that point at the selected feature
                        Cursor cursor = activity.project.getDatabase().rawQuery("SELECT r._id FROM " + relation.getName() + " r, " +
                                        tableName + " f WHERE f._id = ? AND r." +
                                        relation.getKeyColumn() + " = f." +
                                        relation.getValueColumn(),
                                new String[]{Integer.toString(rowId)}
                        );
                        ArrayList<Integer> values;
                        try {
                            // An empty cursor yields an empty list rather than null, and
                            // onPostExecute treats both the same way.
                            values = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                values.add(cursor.getInt(0));
                            }
                        } finally {
                            cursor.close();
                        }
                        return values;
                    } catch (SQLiteException ex) {
                        return null;
                    }
                }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Integer> values) {
            FeatureInfoActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            // Resetting first means a failed or empty lookup leaves no referenced table marked as
            // open.
            activity.selection = -1;
            if (null == values || values.size() == 0) {
                Toast.makeText(activity, R.string.no_referenced_data,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            activity.setTitle(title.toString());

            // One id opens a single FeatureInfoFragment with an int row_id; several ids open a
            // DataPagerFragment with the whole list under the same key.
            if (1 == values.size()) {
                FeatureInfoFragment dataFragment = new FeatureInfoFragment();
                Bundle bundle = new Bundle(2);
                bundle.putInt("com.galmelor.pointer.row_id", values.get(0));
                bundle.putString("com.galmelor.pointer.table", relation.getName());
                dataFragment.setArguments(bundle);
                // The tag and back-stack name both use the relation name, which
                // onSupportNavigateUp and onItemSelected rely on; commitAllowingStateLoss avoids
                // the exception a plain commit throws if the task finishes after state was saved.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayoutTableRowDataContainer, dataFragment,
                                "FeatureInfoFragment." + relation.getName())
                        .addToBackStack(relation.getName())
                        .commitAllowingStateLoss();
                activity.selection = selectedIndex;
            } else if (1 < values.size()) {
                Bundle bundle = new Bundle(2);
                bundle.putIntegerArrayList("com.galmelor.pointer.row_id", values);
                bundle.putString("com.galmelor.pointer.table", relation.getName());

                DataPagerFragment dataFragment = new DataPagerFragment();
                dataFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayoutTableRowDataContainer, dataFragment,
                                "FeatureInfoFragment." +
                                        relation.getName())
                        .addToBackStack(relation.getName())
                        .commitAllowingStateLoss();
                activity.selection = selectedIndex;
            }
        }
    }

    @Override
    public void onRelatedLoaded(ObjectType[] relatedTables) {
        if (null == referencedTablesList) {
            return;
        }

        if (null != relatedTables && relatedTables.length > 0) {
            // ArrayAdapter labels each entry with the ObjectType's toString.
            referencedTablesList.setAdapter(new ArrayAdapter<ObjectType>(
                    FeatureInfoActivity.this,
                    R.layout.layout_referenced_table_item, relatedTables));
        } else {
            // A null adapter lets the list show its empty view when there are no related tables.
            referencedTablesList.setAdapter(null);
        }
    }

    @Override
    public void onLayerRequested(int position, FeatureInfoFragment featureInfoFragment) {
        // The fragment is passed along so that the loaded source, or null, is delivered straight
        // back to it.
        new FeatureLoadTask(position, featureInfoFragment, this).execute();
    }

    private static class FeatureLoadTask extends AsyncTask<Void,
            Void, AbstractRecordSource> {
        private final WeakReference<FeatureInfoActivity> activityRef;

        private final int position;
        private final FeatureInfoFragment fragment;

        FeatureLoadTask(int position, FeatureInfoFragment featureInfoFragment,
                        FeatureInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
            this.position = position;
            this.fragment = featureInfoFragment;
        }

        @Override
        protected AbstractRecordSource doInBackground(Void... unused) {
            FeatureInfoActivity activity = activityRef.get();
            if (null == activity) {
              return null;
            }
            // An invalid position skips creation, so the task returns whatever source is already
            // cached, which may be null.
            if (AdapterView.INVALID_POSITION != position) {
                int width = activity.project.getColumnWidth(position);
                // The record source is created once and reused afterwards
                if (null == activity.feature) {
                    try {
                        activity.feature = ProviderRegistry.getInstance(activity).createProvider(
                                activity.project.getKeyInfo(position),
                                activity.project.getOffset(width));
                    } catch (ProviderException e) {
                        // On a provider failure the field stays null, and the fragment receives
                        // null.
                        e.printStackTrace();
                        activity.feature = null;
                    }
                }
            }

            return activity.feature;
        }

        @Override
        protected void onPostExecute(AbstractRecordSource canvasFeature) {
            // This runs even when the activity was gone in the background step, in which case the
            // fragment receives null.
            fragment.loadFeature(canvasFeature);
        }
    }
}
