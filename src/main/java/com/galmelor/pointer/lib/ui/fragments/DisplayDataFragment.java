/*
 * Shows one database row as a list of name/value pairs. The host activity must implement
 * DisplayHost, which supplies the project, the table's ColumnInfo and a CompiledStatement schema.
 * onStart starts loader 1 with the fragment arguments, and ProjectCursorLoader selects the row
 * whose _id matches the argument row id. onLoadFinished turns the cursor into list entries. When
 * schema metadata exists, it uses field titles, description-table lookups and date formatting.
 * Otherwise it uses raw column names and strings.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import app.resource.CompiledStatement;
import app.resource.ResultMetadata;
import app.query.NamedValue;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.descriptions.ColumnInfo;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.ui.adapters.TableRowAdapter;
import com.galmelor.pointer.lib.loader.CursorLoader;

public class DisplayDataFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onAttach. onStart logs an error and starts no loader while it is null.
     */
    private DisplayHost host = null;

    public static interface DisplayHost {

        ProjectBase getProject();

        ColumnInfo getTableInfo();

        CompiledStatement getSchema();

    }

    /**
     * Returns the description column from the description table configured for field index,
     * matching the configured key column against key. It returns null when no row matches. Only
     * the key is bound as a query argument, and the cursor is closed in finally even if reading it
     * throws.
     */
    private static String lookupDescription(final ResultMetadata schema, final int index,
                                            final String key, final ProjectBase project) {
        final String descTable = schema.getDescriptionTable(index);
        final String keyField = schema.getDescriptionKey(index);
        Log.d("DisplayDataFragment", "description key field for " + index + " is " + keyField);
        final Cursor descTableCursor = project.getDatabase().rawQuery("SELECT description FROM " + descTable
                + " WHERE " + keyField + " = ?", new String[]{key});
        try {
            return descTableCursor.moveToFirst() ? descTableCursor.getString(0) : null;
        } finally {
            descTableCursor.close();
        }
    }

    @Override
    public void onAttach(final Context context) {
        // A host is required, so attaching to any other context fails at once.
        if (!(context instanceof DisplayHost))
            throw new RuntimeException();
        host = (DisplayHost) context;
        super.onAttach(context);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        if (1 == id) {
            // The row id is stored as an int and widened to long. A missing id reads as -1, and
            // then no loader is created. Only loader id 1 is handled.
            final long recordId = args.getInt("com.galmelor.pointer.row_id", -1);
            return -1L == recordId ? null : new ProjectCursorLoader(getContext(), host, host.getProject(), recordId);
        }
        return null;
    }

    public static class ProjectCursorLoader extends CursorLoader {

        private final DisplayHost host;

        private final ProjectBase project;

        private final long rowId;

        private ProjectCursorLoader(final Context context, final DisplayHost listener,
                                    final ProjectBase project, final long rowId) {
            super(context);
            this.host = listener;
            this.project = project;
            this.rowId = rowId;
        }

        /**
         * Selects every column of the row with _id equal to rowId from the host's current table.
         * It returns null when the host, project or table info is missing.
         */
        @Override
        protected Cursor queryCursor(final android.support.v4.os.CancellationSignal cancelSignal) {
            if (host == null || project == null)
                return null;
            final ColumnInfo info = host.getTableInfo();
            if (info == null)
                return null;
            return project.getDatabase().rawQuery("SELECT * FROM "
                    + info.getTableName() + " WHERE _id = ?", new String[]{Long.toString(rowId)});
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Clears the list when the loader's data is reset.
        setListAdapter(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (host == null) {
            Log.e("DisplayDataFragment", "Listener is null");
            return;
        }
        // initLoader reuses an existing loader 1 across restarts instead of creating a new one.
        getLoaderManager().initLoader(1, getArguments(), this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = getListView();
        // The margin dimension is in pixels and truncated to int, and the same value pads the left
        // and right sides.
        final int pxl = (int) getActivity().getResources().getDimension(R.dimen.activity_horizontal_margin);
        listView.setPadding(pxl, 0, pxl, 0);
        listView.setVerticalFadingEdgeEnabled(true);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        if (loader instanceof ProjectCursorLoader) {
            final ProjectBase project = ((ProjectCursorLoader) loader).project;
            final CompiledStatement schema = host.getSchema();
            final ColumnInfo info = host.getTableInfo();
            final ResultMetadata md = (schema == null || info == null)
                    ? null : schema.getMetadata(info.getTableName());

            if (cursor != null && cursor.moveToFirst()) {
                // With metadata, cursor column 0 is shown raw and columns 1..fieldCount map to
                // metadata fields 0..fieldCount-1, hence fieldCount + 1 entries. For example, 4
                // fields give 5 entries. Without metadata every cursor column is shown.
                final int cc = md == null ? cursor.getColumnCount() : md.getFieldCount() + 1;
                final NamedValue[] rows = new NamedValue[cc];
                for (int i = 0; i < cc; i++) {
                    String name;
                    String value;
                    // Column 0, and every column when there is no metadata, uses the column name
                    // and the raw string.
                    if (0 == i || null == md) {
                        value = cursor.getString(i);
                        name = cursor.getColumnName(i);
                    } else {
                        final int ix = i - 1;
                        name = md.getFieldTitle(ix);
                        // The value is filled in one of three ways. It can come from a description
                        // lookup, or from a stored epoch-millisecond string formatted with a
                        // day.month.year pattern, or it is the raw string. A null cell becomes an
                        // empty string in each case.
                        final ResultMetadata.DescriptionMode dm = md.getDescriptionMode(ix);
                        // In description mode the cell holds a key into a description table. A
                        // failed lookup sets value to null, so it falls back to the raw string
                        // below.
                        if (ResultMetadata.DescriptionMode.DESCRIPTIONS == dm) {
                            try {
                                value = cursor.isNull(i) ? ""
                                        : lookupDescription(md, ix, cursor.getString(i), project);
                            } catch (final Exception ignored) {
                                value = null;
                            }
                        } else if (ResultMetadata.ValueType.DATE.equals(md.getValueType(ix)))
                            value = cursor.isNull(i) ? "" :
                                    DateFormat.format("dd.MM.yyyyг.",
                                            Long.parseLong(cursor.getString(i))).toString();
                        else
                            value = cursor.isNull(i) ? "" : cursor.getString(i);
                        // Fallbacks: a field without a title uses the cursor column name, and a
                        // null value uses the raw cell string.
                        if (null == name)
                            name = cursor.getColumnName(i);
                        if (null == value)
                            value = cursor.isNull(i) ? "" : cursor.getString(i);
                    }
                    rows[i] = new NameValuePair(this, value, name);
                    setListAdapter(new TableRowAdapter(loader.getContext(), rows));
                }
            }
        }
    }

}
