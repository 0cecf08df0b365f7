/*
 * Dialog listing the tracks recorded in the current project, so the user can pick one to show. The
 * host must implement TrackSelectionListener, which supplies the project and receives the choice.
 * onCreateView builds a single-choice list and wires the cancel and OK buttons, the show-on-map
 * checkbox and the zoom spinner to listener objects. Each onResume starts a LoadTracksTask. In the
 * background it reads one grouped row per track from _track_data into LocalTrack entries. Back on
 * the main thread it fills listView with a TrackListAdapter and checks the project's current
 * track, or shows a toast and dismisses when there is nothing to list.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.edu.ui.fragments.TracksFragment;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.track.LocalTrack;
import com.galmelor.pointer.lib.project.track.TrackInfo;
import com.galmelor.pointer.lib.services.TrackDataToCacheService;
import com.galmelor.pointer.lib.util.DataUtils;

import app.bits.BitPacking;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectTrackFragment extends DialogFragment {

    public interface TrackSelectionListener {
        ProjectBase getProject();

        void onTrackSelected(int trackId, boolean showOnMap, TrackDataToCacheService.ZoomMode zoomMode);
    }

    private static class LoadTracksTask extends AsyncTask<Void, Void, List<TrackInfo>> {

        /**
         * Held weakly so a pending task does not keep a closed dialog alive; a cleared reference
         * ends both steps early.
         */
        private final WeakReference<SelectTrackFragment> fragmentRef;
        /**
         * Set in doInBackground and read in onPostExecute; stays -1 if the project could not be
         * reached.
         */
        private int selectedTrackId = -1;

        LoadTracksTask(SelectTrackFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<TrackInfo> doInBackground(Void... params) {
            SelectTrackFragment fragment = fragmentRef.get();
            // The listener is read on the worker thread and may already be cleared by onDetach, in
            // which case no list is built.
            if (null == fragment || null == fragment.listener) return null;
            ProjectBase project = fragment.listener.getProject();
            if (null == project) return null;
            // Captured here so onPostExecute can pre-check the row of the project's current track.
            selectedTrackId = project.getCurrentId();
            // one row per track: first and last timestamp and point count
            Cursor c = project.getWritableDatabase2()
                    .query("_track_data",
                            new String[]{"track", "MIN(timestamp)", "MAX(timestamp)", "COUNT(northing)"},
                            null,
                            null,
                            "track",
                            null,
                            "timestamp DESC",
                            null);
            try {
                int trackCount = c.getCount();
                // Zero groups returns null, which onPostExecute handles like an empty list.
                if (1 > trackCount) {
                    return null;
                }
                List<TrackInfo> tracks = new ArrayList<>(trackCount);
                while (c.moveToNext()) {
                    String trackName = project.getLayerName(c.getInt(0));
                    // Result columns are 0 track, 1 first timestamp, 2 last timestamp, 3 point
                    // count. The track number is combined with the project id through
                    // BitPacking.pack, timestamps become Dates in epoch milliseconds, and a
                    // missing layer name becomes an empty string.
                    tracks.add(
                            new LocalTrack(
                                    -1,
                                    BitPacking.pack(project.getProjectId(), c.getInt(0)),
                                    c.getInt(3),
                                    -1,
                                    new Date(c.getLong(1)),
                                    new Date(c.getLong(2)),
                                    TrackInfo.SyncState.LOCAL,
                                    null == trackName ? "" : trackName,
                                    0.0));
                }
                return tracks;
            } finally {
                // Closing in finally covers the early null return and any exception thrown while
                // building entries.
                c.close();
            }
        }

        @Override
        protected void onPostExecute(List<TrackInfo> tracks) {
            SelectTrackFragment fragment = fragmentRef.get();
            if (null == fragment) return;
            FragmentActivity activity = fragment.getActivity();
            // The result is dropped unless the dialog is still added, because listView and dismiss
            // need a live fragment.
            if (null == activity || fragment.isDetached()
                    || !fragment.isAdded() || fragment.isRemoving()) return;
            // A null result covers a cleared fragment, listener or project as well as no rows, so
            // every one of these shows no_tracks and closes the dialog.
            if (null == tracks || 1 > tracks.size()) {
                Toast.makeText(activity, R.string.no_tracks, Toast.LENGTH_SHORT).show();
                fragment.dismiss();
            } else {
                // The adapter is an inner class of the fragment, so it is created through the
                // fragment instance.
                TrackListAdapter adapter = fragment.new TrackListAdapter(activity, tracks, selectedTrackId);
                fragment.listView.setAdapter(adapter);
                // getPositionForId returns -1 when no row's id matches, and then nothing is
                // checked.
                if (-1 != selectedTrackId) {
                    int position = adapter.getPositionForId(selectedTrackId);
                    if (-1 != position) {
                        fragment.listView.setItemChecked(position, true);
                    }
                }
            }
        }
    }

    /**
     * Rows carry the id getItemId derives from each TrackInfo, and the radio button is checked for
     * the row whose id equals selectedId.
     */
    class TrackListAdapter extends ArrayAdapter<TrackInfo> {

        int selectedId;

        private class TrackRowHolder {
            TextView dateView;
            RadioButton checkedView;
            TextView nameView;
        }

        TrackListAdapter(Context context, List<TrackInfo> values, int selectedId) {
            super(context, R.layout.layout_track_list_item, values);
            this.selectedId = selectedId;
        }

        @Override
        public long getItemId(int position) {
            TrackInfo info = getItem(position);
            // The row id is getDuration() narrowed to int, or -1 for a null item; getPositionForId
            // and the radio state in getView compare against this same value.
            return (null == info) ? -1 : (int) info.getDuration();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            TrackInfo ti = getItem(position);
            TrackRowHolder holder;
            Context context = getContext();
            // Child views are looked up once per inflated row and kept in the tag, so recycled
            // rows skip findViewById.
            if (null == view) {
                holder = new TrackRowHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_track_item, viewGroup, false);
                holder.dateView = view.findViewById(R.id.textViewSelectTrackDate);
                holder.checkedView = view.findViewById(R.id.radioButtonSelectTrackChecked);
                holder.nameView = view.findViewById(R.id.textViewSelectTrackName);
                view.setTag(holder);
            } else {
                holder = (TrackRowHolder) view.getTag();
            }
            if (null != ti) {
                // The project store is asked for a value keyed by getDuration(). When it returns
                // null the row shows only the recording date; otherwise it shows the formatted
                // area followed by the date.
                Double areaValue = ProjectFactoryHolder.getFactory().createProjectStore(context).getCoordinate(ti.getDuration());
                if (null == areaValue) {
                    holder.checkedView.setText(context.getString(R.string.track_recorded_on_date,
                            TracksFragment.dateTimeFormat.format(ti.getDate())));
                } else {
                    holder.checkedView.setText(context.getString(R.string.area_recorded_on,
                            DataUtils.formatArea(areaValue),
                            TracksFragment.dateTimeFormat.format(ti.getDate())));
                }
                // Rebinding a recycled view resets its radio button, so a reused row never keeps
                // another track's checked state.
                holder.checkedView.setChecked((int) ti.getDuration() == selectedId);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids let the single-choice ListView track the checked row by id rather than by
            // position.
            return true;
        }

        int getPositionForId(int id) {
            // Linear scan; the first match wins, so later rows with the same id are never
            // returned.
            for (int i = 0; i < getCount(); i++) {
                if (id == getItemId(i)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Set in onCreateView; LoadTracksTask later assigns its adapter and checked item.
     */
    ListView listView = null;
    /**
     * Read by LoadTracksTask on its worker thread and cleared in onDetach.
     */
    TrackSelectionListener listener;

    @Override
    public void onAttach(Context context) {
        // Attaching to a host that does not implement TrackSelectionListener throws before
        // super.onAttach runs.
        if (!(context instanceof TrackSelectionListener)) throw new IllegalStateException();
        listener = (TrackSelectionListener) context;
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.title_select_recorder_track_to_show);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_select_track, container, false);
        listView = v.findViewById(android.R.id.list);
        // Single choice keeps at most one row checked, which the setItemChecked call in
        // onPostExecute relies on.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new TrackItemClickListener(this));
        Button button = v.findViewById(R.id.buttonSelectTrackCancel);
        button.setOnClickListener(new TrackDismissListener(this));
        Spinner spinner = v.findViewById(R.id.spinnerSelectTrackZoomTo);
        CheckBox checkBox = v.findViewById(R.id.checkBoxSelectTrackShowOnMap);
        // The checkbox listener receives the spinner, and the OK listener below receives both
        // widgets.
        checkBox.setOnCheckedChangeListener(new SpinnerToggleListener(this, spinner));
        button = v.findViewById(R.id.buttonSelectTrackOk);
        button.setOnClickListener(new TrackConfirmListener(this, checkBox, spinner));
        return v;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        (new LoadTracksTask(this)).execute();
        setCancelable(true);
    }

    @Override
    public int getTheme() {
        return R.style.SelectTrackDialog;
    }

}
