/*
 * Shows the text styles of one layer as a list of checkable rows. The layer id must come in the
 * fragment arguments, and the host activity must implement TextStylesProjectProvider. Once the
 * activity is created, loader 0 is started. Its TextStyleLoader calls saveTextStyles for the layer
 * and then queries the layer's rows. The first non-null cursor creates a TextStyleAdapter, and
 * later cursors are swapped into it. Each row looks up its LabelStyle by the id in column 2 and
 * shows whether column 3 marks it checked. The OK menu item removes the fragment and pops the back
 * stack.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.loader.CursorLoader;
import com.galmelor.pointer.lib.label.text.LabelStyle;
import com.galmelor.pointer.lib.label.text.LabelStyleProvider;
import com.galmelor.pointer.lib.label.text.LabelStyleRepository;
import com.galmelor.pointer.lib.project.ProjectBase;

/**
 * Shows the text styles of one layer, identified by the "com.galmelor.pointer.layer_id" argument,
 * using loader id 0.
 */
public class TextStylesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface TextStylesProjectProvider {
        ProjectBase getProject();
    }

    /** The callback interface. */
    private TextStylesProjectProvider callbacks = null;
    /**
     * -1 marks "not yet read"; onCreate replaces it from the arguments and rejects -1 itself.
     */
    int layerId = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only id onCreateLoader and onLoadFinished handle.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onAttach(Context context)
    {
        if(!(context instanceof TextStylesProjectProvider)) {
            throw new IllegalStateException();
        }
        callbacks = (TextStylesProjectProvider) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are required because the layer id comes only from them.
        if ((getArguments() == null)) {
            throw new IllegalStateException("Fragment must have arguments");
        }
        layerId = getArguments().getInt("com.galmelor.pointer.layer_id");
        if (-1 == layerId) {
            throw new IllegalStateException("Invalid layer id");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg1)
    {
        if(loaderId != 0) {
            // Any id other than 0 gets no loader.
            return null;
        }
        // Without an attached host or a project there is nothing to query, so no loader is
        // created.
        ProjectBase project = callbacks == null ? null : callbacks.getProject();
        if(project != null) {
            return new TextStyleLoader(getContext(), layerId, project);
        }
        return null;
    }

    static class TextStyleLoader extends CursorLoader {
        private final int layerId;
        /**
         * The project used by the queries; onLoadFinished also reads it to build the adapter.
         */
        private final ProjectBase dc;

        TextStyleLoader(Context context, int layerId, ProjectBase project) {
            super(context);
            this.layerId = layerId;
            this.dc = project;
        }

        @Override
        protected Cursor queryCursor(CancellationSignal cancellationSignal)
        {
            // The styles are saved before the rows are queried, so the returned cursor reflects
            // the saved state.
            dc.saveTextStyles(layerId);
            return dc.queryTableRows(layerId);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inf)
    {
        inf.inflate(R.menu.menu_ok, menu);
    }

    @Override
    public void onDetach()
    {
        callbacks = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.itemCommonOk) {
            FragmentActivity a = getActivity();
            if(a != null) {
                FragmentManager fm = a.getSupportFragmentManager();
                // The fragment is removed and the back stack popped, returning to the previous
                // screen; with no activity only the click is consumed.
                fm.beginTransaction().remove(this).commit();
                fm.popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        Context ctx = getContext();
        if (loader.getId() == 0) {
            CursorAdapter tv = (CursorAdapter) getListAdapter();
            if (tv == null) {
                // A null first result leaves the list without an adapter; a later non-null cursor
                // will create it.
                if (cursor != null) {
                    setListAdapter(new TextStyleAdapter(ctx, cursor, ((TextStyleLoader)loader).dc));
                }
            } else {
                // changeCursor closes the adapter's previous cursor.
                tv.changeCursor(cursor);
            }
        }
    }

    /**
     * The adapter is left holding its current cursor when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0)
    {
    }

    @SuppressWarnings("WeakerAccess")
    class TextStyleAdapter extends CursorAdapter {
        private final Typeface sansTypeface = Typeface.create("sans", Typeface.NORMAL);
        private final LabelStyleProvider styleManager;
        final ProjectBase project;
        /**
         * Keeps the outer fragment reachable from the adapter for the row listeners.
         */
        final TextStylesFragment fragment = TextStylesFragment.this;

        TextStyleAdapter(Context context, Cursor c, ProjectBase project) {
            // Flag 0 turns off both auto-requery and content observing; new data arrives only
            // through changeCursor.
            super(context, c, 0);
            // Styles are looked up through this repository by id; a missing id yields null and a
            // disabled row.
            styleManager = LabelStyleRepository.getInstance(context);
            this.project = project;
        }

        class TextStyleHolder {
            TextView descriptionView;
            TextView previewView;
            CheckBox checkBox;
            View layoutView;

            private TextStyleHolder() {}
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View row = inflater.inflate(R.layout.layout_text_style_item, parent, false);
            TextStyleHolder h = new TextStyleHolder();

            h.descriptionView = (TextView) row.findViewById(R.id.textViewTextStyleDescription);
            h.checkBox = (CheckBox) row.findViewById(R.id.checkBoxTextStyle);
            h.previewView = (TextView) row.findViewById(R.id.textViewTextStylePreview);
            h.layoutView = row.findViewById(R.id.layoutTextStyleItem);
            row.setTag(h);
            return row;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void bindView(View view, Context context, Cursor cursor) {
            // Column 2 holds the style id, and column 3 holds 1 when the style is checked.
            int styleId = cursor.getInt(2);
            LabelStyle ls = styleManager.getStyle(styleId);
            TextStyleHolder h = (TextStyleHolder) view.getTag();

            if (ls == null) {
                // An unknown style shows an error text with its id and cannot be toggled.
                h.checkBox.setEnabled(false);
                h.checkBox.setText(getString(R.string.invalid_or_missing_text_style, styleId));
                h.descriptionView.setText("");
                h.previewView.setTypeface(sansTypeface);
            } else {
                // The old listener is removed before setChecked, so restoring a recycled row's
                // state does not fire a toggle against the previous row's style.
                h.checkBox.setOnCheckedChangeListener(null);
                h.layoutView.setOnClickListener(new StyleToggleClickListener(this, h));
                h.checkBox.setChecked(1 == cursor.getInt(3));
                h.checkBox.setOnCheckedChangeListener(new VisibilityToggleListener(this, ls));
                // The checkbox caption shows the numeric style id, for example "12"; the preview
                // below uses the style's typeface and colour.
                h.checkBox.setText(Integer.toString(ls.getId()));
                h.descriptionView.setText(ls.getDescription() == null ? "" : ls.getDescription());
                h.previewView.setTypeface(ls.getPaint().getTypeface());
                // White text would be invisible in the preview, show it black instead
                h.previewView.setTextColor(ls.getColor() == Color.WHITE ? Color.BLACK : ls.getColor());
                h.checkBox.setEnabled(true);
            }
        }
    }
}
