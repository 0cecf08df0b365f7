/*
 * Shows the column names passed in the fragment arguments as a selectable list and tells the
 * hosting activity when the user taps OK. onAttach requires the host to implement
 * ColumnsConfirmListener. onActivityCreated wraps each name in a SelectedColumnSource and gives
 * the array to a ColumnSelectAdapter. The adapter holds the selection, and that selection is
 * written to the saved-state bundle and read back from it across recreation.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.android.adapters.database.ColumnSource;
import com.galmelor.pointer.lib.ui.adapters.ColumnSelectAdapter;

public class SelectColumnsFragment extends ListFragment {

    public interface ColumnsConfirmListener {
        void onConfirm();
    }

    private ColumnSource[] columns;
    private ColumnsConfirmListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        Bundle extras = getArguments();
        // Without arguments or an activity, no adapter is set, and the save and restore methods
        // below then skip their adapter calls.
        if (null == extras || null == activity) return;
        String[] colNames = extras.getStringArray("com.galmelor.pointer.columns");
        if (null == colNames) {
            return;
        }
        // One source per name, so an empty names array gives an empty list.
        columns = new ColumnSource[colNames.length];
        String[] lookupColumns = extras.getStringArray("com.galmelor.pointer.lookup_columns");
        for (int i = 0; i < colNames.length; i++) {
            String colName = colNames[i];
            // Every source shares the same lookupColumns array, which is null when that argument
            // is absent.
            columns[i] = new SelectedColumnSource(this, colName, lookupColumns);
        }
        setListAdapter(new ColumnSelectAdapter(activity, columns));
    }

    @Override
    public void onAttach(Context context) {
        // Attaching to a context that is not a ColumnsConfirmListener throws before super.onAttach
        // runs.
        if (!(context instanceof ColumnsConfirmListener)) {
            throw new IllegalStateException();
        }
        listener = (ColumnsConfirmListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the OK item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ok, menu);
    }

    @Override
    public void onDetach() {
        // Once detached, the null check in onOptionsItemSelected makes an OK tap do nothing.
        listener = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemCommonOk) {
            if (null != listener) {
                listener.onConfirm();
            }
            // The OK item counts as handled even when no listener is attached.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because onActivityCreated is the only place that sets the list adapter.
        ColumnSelectAdapter adapter = (ColumnSelectAdapter) getListAdapter();
        if (null != adapter) {
            adapter.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on first creation, so there is no selection to restore.
        if (null == savedInstanceState) {
            return;
        }
        // onActivityCreated runs before this callback in the fragment lifecycle, so the adapter
        // already exists when a saved selection is applied.
        ColumnSelectAdapter adapter = (ColumnSelectAdapter) getListAdapter();
        if (null != adapter) {
            adapter.restoreState(savedInstanceState);
        }
    }

}
