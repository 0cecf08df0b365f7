/*
 * Shows the legend of one map query as a list and lets the user pick a row's color. onResume reads
 * the query id from the arguments and starts a LegendLoadTask. The task builds legend items off
 * the UI thread, either from a descriptions table or from the query's own LegendProvider, and it
 * collects stored per-row colors. Its onPostExecute merges those colors into queryColors, installs
 * a LegendAdapter and sets the title. Row clicks report the effective color to the host
 * LegendListener, and the reset button brings back a row's own color; queryColors is saved and
 * restored with the instance state.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.query.model.BaseQuery;
import app.query.model.DescriptionsRange;
import app.query.model.LegendItem;
import app.query.model.LegendProvider;
import app.query.model.Queries;
import app.query.model.SpatialQuery;
import app.query.model.SpatialQueryRange;
import app.query.model.UniqueRange;
import app.format.FileType;
import app.format.source.FormatSource;
import app.resource.SqlException;
import app.bits.BitPacking;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.descriptions.TempDatabase;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.ui.html.HtmlTagHandler;
import com.galmelor.pointer.lib.util.OptionalColor;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MapLegendFragment extends ListFragment {
    /**
     * Host activity, cast in onAttach and cleared in onDetach, so every call through it is
     * null-checked.
     */
    private LegendListener listener;
    /**
     * Position to scroll to after the next load, or -1 for none; onPostExecute resets it to -1
     * after one use.
     */
    private int selectedPosition = -1;
    /**
     * Keyed by row position. An entry with enabled == false replaces the item's own color. A
     * missing entry, or one with enabled == true, means the item color applies. LegendLoadTask
     * writes to it in onPostExecute, and ResetColorClickListener writes to it, both on the UI
     * thread.
     */
    final SparseArray<OptionalColor> queryColors = new SparseArray<>();

    @Override
    public void onAttach(Context context) {
        // Attaching to a host that does not implement LegendListener fails at once with
        // IllegalStateException instead of on the first callback.
        if ((!(context instanceof LegendListener))) {
            throw new IllegalStateException();
        }
        listener = (LegendListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ok, menu);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        Activity activity = getActivity();
        // The fragment may already have left its activity when the click arrives, and then nothing
        // is reported.
        if (activity == null) {
            return;
        }
        PointerApp.Edition e = ((PointerApp) activity.getApplication()).getEdition();
        // Only the FULL and ORG editions check the row and report a color; in other editions the
        // click does nothing.
        if (PointerApp.Edition.FULL.equals(e) || PointerApp.Edition.ORG.equals(e)) {
            getListView().setItemChecked(position, true);
            LegendAdapter adapter = (LegendAdapter) getListAdapter();
            if (adapter != null) {
                OptionalColor optionalColor = queryColors.get(position);
                LegendItem item = adapter.getItem(position);
                if (item != null) {
                    int selectedColor;
                    // The effective color is the item's own color unless a disabled override
                    // exists. Example: row 2 with an entry {color C, enabled false} reports C, and
                    // after a reset sets enabled to true it reports the item color again.
                    if (optionalColor == null || optionalColor.enabled) {
                        selectedColor = item.getColor();
                    } else {
                        selectedColor = optionalColor.color;
                    }
                    if (listener != null) {
                        // The position is passed along so the host can tie the color to this
                        // legend row.
                        listener.onColorPicked(selectedColor, position);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The OK item from menu_ok ends the legend screen, and the event is consumed even when no
        // listener is attached.
        if (item.getItemId() == R.id.itemCommonOk) {
            if (listener != null) {
                listener.onDoneSelected();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args != null) {
            // -1 marks a missing query id, and then no load starts.
            int queryId = args.getInt("com.galmelor.pointer.query_id", -1);
            if (-1 != queryId) {
                // A new task runs on every resume, so the list is rebuilt each time the fragment
                // comes back to the foreground.
                LegendLoadTask task = new LegendLoadTask(queryId, this);
                task.execute();
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Overrides, including reset entries with enabled set to true, survive recreation;
        // onViewCreated reads them back under the same key.
        outState.putSparseParcelableArray("query_colors", queryColors);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Restored state replaces whatever the array held. This runs before onResume starts a
            // load, and the load's stored colors then fill only rows that have no entry.
            queryColors.clear();
            SparseArray<OptionalColor> sparseColors = savedInstanceState.getSparseParcelableArray("query_colors");
            if (sparseColors != null) {
                for (int i = 0; i < sparseColors.size(); i++) {
                    int index = sparseColors.keyAt(i);
                    if (queryColors.get(index) == null) {
                        queryColors.put(index, sparseColors.valueAt(i));
                    }
                }
            }
        }

        // Needed so that onCreateOptionsMenu is called and the OK item appears.
        setHasOptionsMenu(true);
        ListView lv = getListView();
        if (lv != null) {
            lv.setVerticalFadingEdgeEnabled(true);
            if (getActivity() != null) {
                // The horizontal margin dimension is applied as left and right padding of the
                // list.
                int padding = (int) (getActivity().getResources().getDimension(R.dimen.activity_horizontal_margin));
                lv.setPadding(padding, 0, padding, 0);
            }
        }
    }

    /**
     * Implemented by the host activity: onDoneSelected follows the OK item, and onColorPicked
     * follows a row click with that row's effective color.
     */
    public interface LegendListener {
        void onDoneSelected();

        void onColorPicked(int color, int position);
    }

    /**
     * Binds legend items to layout_legend_item rows and shows either the item color or the
     * override held in queryColors.
     */
    class LegendAdapter extends ArrayAdapter<LegendItem> {
        // owning fragment, used by the reset button listener
        final MapLegendFragment fragment = MapLegendFragment.this;

        LegendAdapter(final Context ctx, final LegendItem[] items) {
            super(ctx, R.layout.layout_legend_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret;
            LegendItem item = getItem(position);
            LegendViewHolder holder;
            // Holder pattern: the three child views are looked up once for each inflated row and
            // are found again through the view tag when a row is recycled.
            if (null == convertView) { // inflate a row view and initialize a holder instance
                holder = new LegendViewHolder();
                ret = LayoutInflater.from(getContext()).inflate(R.layout.layout_legend_item, parent, false);
                holder.setDescription((TextView) ret.findViewById(R.id.textViewLegendDescription));
                holder.setColorSwatch((ImageView) ret.findViewById(R.id.imageViewLegendColor));
                holder.setResetButton((Button) ret.findViewById(R.id.buttonMapLegendItemResetColor));
                ret.setTag(holder);
            } else { // reuse provided row view
                ret = convertView;
                holder = (LegendViewHolder) convertView.getTag();
            }
            // A null item leaves the recycled row's previous contents in place.
            if (item != null) {
                holder.getColorSwatch().setBackgroundColor(item.getColor());
                // Descriptions are rendered as HTML, and HtmlTagHandler receives the tags that
                // Html.fromHtml does not handle itself.
                holder.getDescription().setText(Html.fromHtml(item.getDescription(), null, new HtmlTagHandler()));

                OptionalColor optionalColor = queryColors.get(position);
                // With no entry or an enabled entry, the item color shows and the reset button is
                // hidden with its listener removed, so a recycled row cannot reset another
                // position.
                if (optionalColor == null || optionalColor.enabled) {
                    holder.getColorSwatch().setBackgroundColor(item.getColor());
                    holder.getResetButton().setVisibility(View.GONE);
                    holder.getResetButton().setOnClickListener(null);
                } else {
                    holder.getColorSwatch().setBackgroundColor(optionalColor.color);
                    // With a disabled override the swatch shows the override, and the reset button
                    // is painted in the item's own color, which is the color a reset brings back.
                    holder.getResetButton().setBackgroundColor(item.getColor());
                    holder.getResetButton().setVisibility(View.VISIBLE);
                    // A new listener is bound to this position on every bind, because rows are
                    // recycled across positions.
                    holder.getResetButton().setOnClickListener(new ResetColorClickListener(this, position));
                }
            }
            return ret;
        }

        private class LegendViewHolder {
            private TextView description;
            private ImageView colorSwatch;
            private Button resetButton;

            private TextView getDescription() {
                return description;
            }

            private void setDescription(final TextView description) {
                this.description = description;
            }

            private ImageView getColorSwatch() {
                return colorSwatch;
            }

            private void setColorSwatch(final ImageView colorSwatch) {
                this.colorSwatch = colorSwatch;
            }

            private Button getResetButton() {
                return resetButton;
            }

            private void setResetButton(final Button resetButton) {
                this.resetButton = resetButton;
            }
        }
    }

    /**
     * Static, so the task keeps no implicit reference to the fragment; it reaches the fragment
     * only through fragmentRef.
     */
    static class LegendLoadTask extends AsyncTask<Void, Void, LegendItem[]> {
        private final int queryId;
        /**
         * Set on the background thread in doInBackground and read in onPostExecute for the title;
         * it stays null when the task returned before reading it.
         */
        private ProjectBase project;
        // Stored colors read in doInBackground, applied to queryColors in onPostExecute.
        private final SparseArray<OptionalColor> storedColors = new SparseArray<>();
        /**
         * Weak reference, so a running task does not keep a destroyed fragment alive; both
         * callbacks check it for null.
         */
        private final WeakReference<MapLegendFragment> fragmentRef;

        LegendLoadTask(final int queryId, final MapLegendFragment fragment) {
            this.queryId = queryId;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected LegendItem[] doInBackground(final Void... params) {
            // A null result means there is nothing to show, and onPostExecute then leaves the
            // fragment unchanged.
            MapLegendFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return null;
            }
            project = ((PointerApp) activity.getApplication()).getProject();
            BaseQuery query = Queries.getInstance().createQuery(queryId);
            // A query that provides no legend gives null.
            if ((!(query instanceof LegendProvider))) {
                return null;
            }
            if (query instanceof SpatialQuery) {
                SpatialQuery specialQuery = (SpatialQuery) query;
                // Only a spatial query with exactly one range takes the special paths below; any
                // other range count falls through to the LegendProvider path.
                if (specialQuery.countRanges() == 1) {
                    SpatialQueryRange range = specialQuery.getRange(0);
                    if (range instanceof DescriptionsRange) {
                        DescriptionsRange descRange = (DescriptionsRange) range;
                        // The project tag picks the database file that holds the descriptions
                        // table.
                        long tag = project.getTag();
                        // An unrecognised file type code falls back to ZEM. The (int) cast below
                        // passes only the tag's low 32 bits to FormatSource.resolve.
                        FileType fileType = FileType.fromCode(BitPacking.getHigh(tag));
                        if (FileType.UNKNOWN == fileType) {
                            fileType = FileType.ZEM;
                        }
                        String db = FormatSource.resolve((int) tag, fileType);
                        TempDatabase tdb = new TempDatabase(db, activity);
                        try {
                            // Every row of the range's table becomes one legend item, so cursor
                            // position i is legend row i, which is also the key in queryColors.
                            Cursor cursor = tdb.openDefaultTable(descRange.getTable()).queryAll();
                            try {
                                // Each entry packs a row position and a color: the value from
                                // BitPacking.getHigh is the row, and the int cast keeps the low 32
                                // bits as the color. Example: with a 5-row table, an entry whose
                                // high part is 2 stores an override for row 2, while a high part
                                // of 7 or -1 is skipped.
                                long[] colors = project.getTrackTimestamps(queryId);
                                if (colors != null) {
                                    for (long color : colors) {
                                        int AOI = BitPacking.getHigh(color);
                                        if (AOI >= 0 && AOI < cursor.getCount()) {
                                            // collected here and applied on the UI thread in onPostExecute
                                            if (storedColors.get(AOI) == null) {
                                                // When several entries name the same row, the first
                                                // one wins; every stored color is disabled, so it
                                                // replaces the item color.
                                                storedColors.put(AOI, new OptionalColor((int) (0xffffffff & color), false));
                                            }
                                        }
                                    }
                                }
                                LegendItem[] values = new LegendItem[cursor.getCount()];
                                for (int i = 0; i < cursor.getCount(); i++) {
                                    cursor.moveToPosition(i);
                                    // Column 2 holds the item's color and column 1 holds its
                                    // label.
                                    int color = cursor.getInt(2);
                                    String label = cursor.getString(1);
                                    values[i] = new CursorLegendItem(this, label, color);
                                }
                                return values;
                            } finally {
                                // The cursor is closed even when building the items throws; the
                                // database is closed separately in the outer finally.
                                cursor.close();
                            }
                        } catch (final SqlException e) {
                            // After a SqlException the database is still closed, and execution
                            // falls through to the LegendProvider path below.
                            e.printStackTrace();
                        } finally {
                            try {
                                tdb.close();
                            } catch (final IOException ignore) {
                                ignore.printStackTrace();
                            }
                        }
                    } else if (range instanceof UniqueRange) {
                        // a unique range has no legend
                        return new LegendItem[0];
                    }
                }
            }
            // Default path: each legend item the query provides is copied by index.
            LegendProvider provider = ((LegendProvider) query);
            LegendItem[] ret = new LegendItem[provider.getLegendCount()];
            for (int i = 0; i < provider.getLegendCount(); i++) {
                ret[i] = provider.getLegendItem(i);
            }
            return ret;
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</br>
         * <p/>
         * This method won't be invoked if the task was cancelled.</br>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(final LegendItem[] result) {
            MapLegendFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Activity activity = fragment.getActivity();
            // Nothing is applied when the load gave null or the fragment is no longer attached and
            // active, because setListAdapter and setTitle need a live fragment and activity.
            if (result == null || activity == null || (!fragment.isAdded()) || fragment.isDetached() || fragment.isRemoving()) {
                return;
            }
            // stored colors apply only where no color is set yet
            for (int i = 0; i < storedColors.size(); i++) {
                // Existing entries, whether restored from saved state or set by a reset, take
                // precedence over stored colors.
                if (fragment.queryColors.get(storedColors.keyAt(i)) == null) {
                    fragment.queryColors.put(storedColors.keyAt(i), storedColors.valueAt(i));
                }
            }
            // An empty array comes from a unique range, which has no legend, and the empty text
            // explains this.
            if (result.length == 0) {
                fragment.setEmptyText(activity.getString(R.string.unique_query_does_not_support_a_legend));
                fragment.setListAdapter(null);
            } else {
                // LegendAdapter is an inner class, so it is created through the fragment instance.
                fragment.setListAdapter(fragment.new LegendAdapter(activity, result));
            }
            if (project != null) {
                PointerApp.Edition e = ((PointerApp) activity.getApplication()).getEdition();
                // The ORG edition titles the screen with the project's title, and other editions
                // use its name, both through title_map_legend.
                if (PointerApp.Edition.ORG.equals(e)) {
                    activity.setTitle(activity.getString(R.string.title_map_legend, project.getTitle()));
                } else {
                    activity.setTitle(activity.getString(R.string.title_map_legend, project.getName()));
                }
            }
            // A pending scroll position is applied once and then cleared.
            if (-1 != fragment.selectedPosition) {
                ListView list = fragment.getListView();
                if (list != null) {
                    list.setSelection(fragment.selectedPosition);
                }
                fragment.selectedPosition = -1;
            }
        }
    }
}
