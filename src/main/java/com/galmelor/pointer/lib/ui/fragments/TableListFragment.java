/*
 * Lists the layers of the project supplied by the hosting activity as a multi-choice list and
 * keeps the list in step with imports. Each resume, and each reloadTables call, starts a
 * LoadTablesTask that queries the layers off the main thread and hands the cursor to a
 * TableListAdapter, creating it once and swapping cursors afterwards. While resumed, a local
 * broadcast receiver listens for "import_database". Rows whose presence state is LOCKED get their
 * own receiver for "import_table_status" and a visible progress bar until they bind as unlocked
 * again. The host activity must implement TableListProjectProvider, or attaching throws.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.query.PresenceState;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.ProjectBase;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class TableListFragment extends ListFragment {

    /** A callback interface that all activities containing this fragment must implement. */
    public interface TableListProjectProvider {
        ProjectBase getProject();
    }

    /** The callback interface. */
    private TableListProjectProvider callbacks = null;

    ProjectBase project;
    /**
     * Set from the inflated options menu; it stays null until onCreateOptionsMenu has run.
     */
    MenuItem deleteItem;

    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * fragment is in the foreground.
     */
    private BroadcastReceiver importReceiver = new TableStateReceiver(this);

    public void reloadTables()
    {
        // Each call starts a new task; tasks are independent, and each result replaces the
        // adapter's cursor in the order they finish.
        new LoadTablesTask(this).execute();
    }

    @Override
    public void onAttach(Context context)
    {
        // The host is cast to the provider, so it must implement it; any other host fails here
        // before the fragment is attached.
        if(!(context instanceof TableListProjectProvider)) {
            throw new IllegalStateException();
        }
        callbacks = (TableListProjectProvider) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inf)
    {
        inf.inflate(R.menu.menu_tables, menu);
        deleteItem = menu.findItem(R.id.itemTablesDelete);
    }

    @Override
    public void onDestroy()
    {
        // changeCursor(null) makes the CursorAdapter close its current cursor, so the last query
        // result is released along with the fragment.
        TableListAdapter a = (TableListAdapter) getListAdapter();
        if(a != null) {
            a.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        callbacks = null;
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(importReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(importReceiver, new IntentFilter("import_database"));
        }
        // The project is read here for immediate use; the task below reads it again on its worker
        // thread before querying.
        project = callbacks.getProject();
        new LoadTablesTask(this).execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setListShown(true);
        setEmptyText(getString(R.string.no_tables_exists));
        ListView listView = getListView();
        listView.setVerticalFadingEdgeEnabled(true);
        int dm = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int vm = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        listView.setPadding(dm, vm, dm, vm);
        // Multiple choice lets several rows be checked at once.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new TableItemClickListener(this, listView));
    }

    /**
     * Holds the fragment only weakly, so a pending query does not keep a destroyed fragment in
     * memory.
     */
    private static class LoadTablesTask
            extends AsyncTask<Void, Void, Cursor> {
        private final WeakReference<TableListFragment> fragmentRef;

        LoadTablesTask(TableListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Cursor doInBackground(Void[] params)
        {
            TableListFragment f = fragmentRef.get();
            Cursor c = null;
            final TableListProjectProvider callbacks = f == null ? null : f.callbacks;
            // With no fragment or no attached host there is nothing to query, and a null cursor is
            // returned.
            if(f == null || callbacks == null) {
                return c;
            }
            f.project = callbacks.getProject();
            if(f.project != null) {
                c = f.project.queryLayers();
            }
            return c;
        }

        @Override
        protected void onPostExecute(Cursor c)
        {
            TableListFragment f = fragmentRef.get();
            if(f == null) {
                // The fragment is gone, so nobody will own the cursor; it is closed here to avoid
                // leaking it.
                if(c != null) {
                    c.close();
                }
                return;
            }
            Activity a = f.getActivity();
            // The cursor is used only while the fragment is attached, added and not being removed;
            // otherwise it is closed below.
            if(a != null && !f.isDetached() && f.isAdded() && !f.isRemoving()) {
                TableListAdapter l = (TableListAdapter) f.getListAdapter();
                if(f.project != null) {
                    if(l == null) {
                        l = Objects.requireNonNull(f).new TableListAdapter(a, c, f.project.getProjectId());
                        f.setListAdapter(l);
                    } else {
                        // changeCursor closes the previous cursor, so each result replaces and
                        // frees the one before.
                        l.changeCursor(c);
                    }
                    l.notifyDataSetChanged();
                } else {
                    if(l != null) {
                        // Without a project, an existing adapter still takes the new cursor, so
                        // stale rows are not kept.
                        l.changeCursor(c);
                        l.notifyDataSetChanged();
                    }
                }
                if(f.project != null) {
                    // The ORG edition puts the project's title in the activity title; every other
                    // edition uses the project's name.
                    if (PointerApp.Edition.ORG
                            .equals(((PointerApp) a.getApplication()).getEdition())) {
                        a.setTitle(a.getString(R.string.title_activity_tables, f.project.getTitle()));
                    } else {
                        a.setTitle(a.getString(R.string.title_activity_tables, f.project.getName()));
                    }
                }
            } else if(c != null) {
                c.close();
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    class TableListAdapter extends CursorAdapter {

    	/**
    	 * Project id captured when the adapter was created; later cursors are swapped in without
    	 * changing it.
    	 */
    	final int projectId;

    	TableListAdapter(Context context, Cursor c, int projectId) {
    		super(context, c, false);
    		this.projectId = projectId;
    	}

    	class TableItemHolder {
            TextView nameView;
    		TextView stateView;
            ProgressBar progressView;
    		BroadcastReceiver receiver;

            private TableItemHolder() {}
    	}

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View row = inflater.inflate(R.layout.layout_table_item, parent, false);
            TableItemHolder h = new TableItemHolder();
            h.nameView = (TextView) row.findViewById(R.id.textViewTableName);
            h.stateView = (TextView) row.findViewById(R.id.textViewTableState);
            h.progressView = (ProgressBar) row.findViewById(R.id.progressBarTableItem);
            row.setTag(h);
            return row;
        }



        @Override
    	public void bindView(View view, Context context, Cursor cursor) {

    		TableItemHolder h = (TableItemHolder) view.getTag();
    		// Column 3 holds the presence code; column 5 holds the table name and column 0 the
    		// table id.
    		PresenceState state = PresenceState.fromCode(cursor.getInt(3));

    		h.nameView.setText(cursor.getString(5));
    		// The same presence code indexes the is_present string array, so code 2 shows its
    		// third entry.
    		h.stateView.setText(context.getResources().getStringArray(R.array.is_present)[cursor.getInt(3)]);

    		final int tableId = cursor.getInt(0);

    		// Locked tables are being imported: listen for progress until unlocked
    		boolean enabled = !PresenceState.LOCKED.equals(state);
    		if(enabled) {
    			// A recycled row may still carry a receiver from a locked table; it is dropped and
    			// the progress bar hidden once the row shows an unlocked table.
    			if(h.receiver != null) {
    				LocalBroadcastManager.getInstance(context).unregisterReceiver(h.receiver);
    				h.receiver = null;
                    h.progressView.setVisibility(View.GONE);
    			}
    		} else if (h.receiver == null) {
    			h.receiver = new TableProgressReceiver(this, tableId, h);
    			LocalBroadcastManager.getInstance(context).registerReceiver(h.receiver, new IntentFilter("import_table_status"));
                h.progressView.setVisibility(View.VISIBLE);
    		}

    		// Disabling both the name and the row greys out locked tables and blocks their use
    		// during import.
    		h.nameView.setEnabled(enabled);
    		view.setEnabled(enabled);
    	}
    }
}
