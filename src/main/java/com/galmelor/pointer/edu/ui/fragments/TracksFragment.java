/*
 * Lists the tracks recorded in the current project and lets the user delete the data of a selected
 * one. The hosting activity must implement ProjectProvider; onAttach enforces this, and the
 * provider supplies the project for both the title and LoadTracksTask. That task groups the
 * _track_data rows by track on a background thread and fills a TrackListAdapter. Menu items are
 * enabled from the single checked row by updateMenuState, which runs when the menu is built and on
 * each row click. Delete goes through a confirmation dialog whose positive button runs
 * DeleteTrackTask, and that task reloads the list when done.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.bits.BitPacking;
import app.schema.TableSchema;
import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.track.LocalTrack;
import com.galmelor.pointer.lib.project.track.TrackInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Перечень записанных треков.
 */
public class TracksFragment extends ListFragment
{
    /**
     * Для доступа к проекту.
     */
    public static interface ProjectProvider
    {
        /**
         * Called on the main thread from onActivityCreated and on a background thread from
         * LoadTracksTask. A null result means there is no project, and both callers then skip
         * their work.
         */
        public ProjectBase getProject();
    }

    /**
     * Дата на экран.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Дата/время на экран.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached;
     * LoadTracksTask reads it on its background thread and treats null as no data.
     */
    private ProjectProvider projectProvider;
    /**
     * Holds the list position to re-check after the next load that returns tracks; -1 means none.
     * onViewCreated fills it from the saved state, and LoadTracksTask.onPostExecute resets it to
     * -1 once applied.
     */
    private int pendingSelection = -1;
    /**
     * The menu item references are captured in onCreateOptionsMenu and stay null until then, which
     * is why every use checks them.
     */
    private MenuItem deleteItem;
    private MenuItem shareItem;
    private MenuItem copyToProjectItem;
    private MenuItem shareGpxItem;
    private MenuItem shareKmlItem;
    private MenuItem uploadItem;
    private MenuItem uploadAllItem;
    /**
     * Асинхронная загрузка данных для списка.
     */
    private LoadTracksTask loadTask = null;

    /**
     * Enables each menu item from the list's checked position. Share, the exports, upload and
     * delete need a checked row; copy to project also needs more than one project in the store;
     * upload all needs an adapter with at least one track. For example, with one row checked and a
     * store count of 1, copy to project stays disabled while the rest are enabled.
     */
    private void updateMenuState()
    {
        if (null == getListView())
        {
            return;
        }
        boolean bTracksSelected = -1 != getListView().getCheckedItemPosition();
        if (null != deleteItem)
        {
            deleteItem.setEnabled(bTracksSelected);
        }
        if (null != shareItem)
        {
            shareItem.setEnabled(bTracksSelected);
        }
        if (null != shareGpxItem)
        {
            shareGpxItem.setEnabled(bTracksSelected);
        }
        if (null != shareKmlItem)
        {
            shareKmlItem.setEnabled(bTracksSelected);
        }
        if (null != uploadItem)
        {
            uploadItem.setEnabled(bTracksSelected);
        }
        if (null != copyToProjectItem)
        {
            // The project count is read from a newly created store every time the state is
            // recomputed.
            copyToProjectItem.setEnabled(bTracksSelected && 1 < ProjectFactoryHolder.getFactory().createProjectStore(getContext()).getCount());
        }
        if (null != uploadAllItem)
        {
            ListAdapter adapter = getListAdapter();
            uploadAllItem.setEnabled(null != adapter && 0 < adapter.getCount());
        }
    }

    /**
     * @return Номер выбранного трека или {@code -1}, если ни один трек не выбран.
     */
    public long getSelectedTrackId()
    {
        // getCheckedItemIds returns the adapter's getItemId values for checked rows, which
        // ListView keeps only because TrackListAdapter reports stable ids; with no adapter or no
        // checked row the array is empty and -1 results.
        long[] ids = getListView() == null ? null : getListView().getCheckedItemIds();
        return null != ids && 1 == ids.length ? ids[0] : -1;
    }

    /**
     * Cancels any load still running before starting a new one, so only the latest task's result
     * reaches the list.
     */
    public void reloadTracks()
    {
        if (null != loadTask)
        {
            loadTask.cancel(true);
        }
        // The task's constructor calls setListShown(false), which needs the list's content view,
        // so this must run after the view is created.
        loadTask = new LoadTracksTask(this);
        loadTask.execute();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // projectProvider was set in onAttach, which runs before this callback; with no current
        // project the title is left unchanged.
        TableSchema project = projectProvider.getProject();
        if (null != project)
        {
            getActivity().setTitle(getActivity().getString(R.string.title_tracks, project.getName()));
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onAttach(android.content.Context)
     */
    @Override
    public void onAttach(Context context)
    {
        // Fails fast when the host activity does not implement ProjectProvider, because the title
        // and the track query both depend on it.
        if (!(context instanceof ProjectProvider))
        {
            throw new IllegalStateException();
        }
        projectProvider = (ProjectProvider)context;
        super.onAttach(context);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected of the fragment would not be
        // called.
        setHasOptionsMenu(true);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_tracks, menu);

        // The menu resource must define both ids, since findItem returns null for a missing id and
        // setVisible would then throw.
        menu.findItem(R.id.itemTracksDevices).setVisible(false);
        menu.findItem(R.id.itemTracksSync).setVisible(false);

        shareItem = menu.findItem(R.id.itemTracksShare);
        deleteItem = menu.findItem(R.id.itemTracksDelete);
        copyToProjectItem = menu.findItem(R.id.itemTracksShareCopyToProject);
        shareGpxItem = menu.findItem(R.id.itemTracksShareToGpx);
        shareKmlItem = menu.findItem(R.id.itemTracksShareToKml);
        uploadItem = menu.findItem(R.id.itemTracksUpload);
        uploadAllItem = menu.findItem(R.id.itemTracksUploadAll);

        // Applies the current selection to the freshly inflated items, because the menu can be
        // built after a row is already checked.
        updateMenuState();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onDetach()
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared after super, so a LoadTracksTask that starts its background work after this sees
        // a null provider and returns null.
        projectProvider = null;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // In single choice mode ListView updates the checked position before calling this, so the
        // menu state is recomputed from the new selection.
        updateMenuState();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the delete item is handled here; every other item goes to the default handling,
        // which returns false.
        if (R.id.itemTracksDelete != item.getItemId())
        {
            return super.onOptionsItemSelected(item);
        }
        final FragmentActivity activity = getActivity();
        if (null == activity)
        {
            // The event is reported as consumed even though no dialog is shown.
            return true;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        // Data is deleted only through the positive button; the negative button and, with
        // setCancelable(true), the Back key both just close the dialog.
        alert.setCancelable(true)
                .setMessage(R.string.erase_data_from_track)
                .setTitle(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.yes, new TracksDeleteListener(this))
                .setNegativeButton(android.R.string.no, new TracksCancelListener(this));
        alert.show();
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the checked position so onViewCreated can restore it after the next load; -1
        // (ListView.INVALID_POSITION) is stored when nothing is checked.
        outState.putInt("selection", getListView().getCheckedItemPosition());
    }

    /**
     * Вызывается при создании макета.
     * 
     * @param view
     *            Созданный макет.
     * @param savedInstanceState
     *            Состояние.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setEmptyText(getString(R.string.no_tracks));

        // Single choice mode is what makes getCheckedItemPosition and getCheckedItemIds meaningful
        // for updateMenuState and getSelectedTrackId.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setVerticalFadingEdgeEnabled(true);

        int viewSpacingDefaultHorizontal = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int viewSpacingDefaultVertical = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        getListView().setPadding(viewSpacingDefaultHorizontal, viewSpacingDefaultVertical, viewSpacingDefaultHorizontal, viewSpacingDefaultVertical);

        if (null != savedInstanceState)
        {
            // The saved position is only kept pending here because the adapter is filled
            // asynchronously; LoadTracksTask applies it once rows exist.
            pendingSelection = savedInstanceState.getInt("selection", -1);
        }

        // Tracks are reloaded every time the view is created, including after a configuration
        // change.
        reloadTracks();
    }

    /**
     * Удаляет точки для выбранного трека.
     */
    static class DeleteTrackTask extends AsyncTask<Void, Void, Integer>
    {
        /**
         * Held weakly so a pending task does not keep a removed fragment alive; each callback
         * checks the reference for null.
         */
        private final WeakReference<TracksFragment> fragmentRef;

        DeleteTrackTask(TracksFragment fragment)
        {
            fragmentRef = new WeakReference<TracksFragment>(fragment);
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Integer doInBackground(Void... params)
        {
            final TracksFragment fragment = fragmentRef.get();
            if (null == fragment)
            {
                return null;
            }

            final FragmentActivity activity = fragment.getActivity();
            if (null == activity)
            {
                return null;
            }

            // The selected id is converted to its decimal string for deleteTrackData, so id 42
            // becomes "42".
            ProjectFactoryHolder.getFactory().createProjectStore(activity).deleteTrackData(Long.toString(fragment.getSelectedTrackId()));
            // The result is always null, and onPostExecute ignores it.
            return null;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Integer result)
        {
            final TracksFragment fragment = fragmentRef.get();
            // Skips every UI update if the fragment was collected, detached or is being removed
            // while the delete ran.
            if (null == fragment || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving())
            {
                return;
            }
            // обновляем список
            fragment.reloadTracks();
            // сразу после удаления точек трек считается невыбранным
            if (null != fragment.deleteItem)
            {
                fragment.deleteItem.setEnabled(false);
            }
        }
    }

    /**
     * Загружает треки из БД без блокировки UI.
     */
    private static class LoadTracksTask extends AsyncTask<Void, Void, List<LocalTrack>>
    {
        /**
         * Held weakly for the same reason as in DeleteTrackTask.
         */
        private final WeakReference<TracksFragment> fragmentRef;

        LoadTracksTask(TracksFragment fragment)
        {
            fragmentRef = new WeakReference<TracksFragment>(fragment);
            // Runs on the thread that creates the task, which is the main thread via reloadTracks,
            // so the progress view replaces the list before the query starts.
            fragment.setListShown(false);
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected List<LocalTrack> doInBackground(Void... params)
        {
            final TracksFragment fragment = fragmentRef.get();
            // The provider is read when the background work starts, so a fragment detached before
            // then yields no data.
            final ProjectProvider provider = null == fragment ? null : fragment.projectProvider;
            if (null == fragment || null == provider)
            {
                return null;
            }
            final ProjectBase project = provider.getProject();
            if (null == project)
            {
                return null;
            }
            // выбираем и группируем точки по треку
            Cursor c = project.getWritableDatabase2().query("_track_data",
                                new String[] {
                                    "track",
                                    "MIN(timestamp)",
                                    "MAX(timestamp)",
                                    "COUNT(northing)"
                                },
                                null,
                                null,
                                "track",
                                null,
                                "timestamp DESC", null);
            // The query returns one row per track: column 0 is the track, 1 and 2 are its first
            // and last timestamp, and 3 counts rows with a non-null northing, since COUNT of a
            // column skips nulls. The finally block closes the cursor on every return path,
            // including cancellation and an empty result.
            try
            {
                int count = c.getCount();
                // With no rows null is returned, which onPostExecute turns into a null adapter so
                // the empty text is shown.
                if (1 > count)
                {
                    return null;
                }
                // собираем сведения о треках
                List<LocalTrack> tracks = new ArrayList<LocalTrack>(count);
                // isCancelled is checked per row so reloadTracks can stop a stale load early;
                // returning null is then harmless, since AsyncTask calls onCancelled instead of
                // onPostExecute. The timestamps are passed to Date, which reads them as
                // milliseconds since the epoch.
                while (c.moveToNext())
                {
                    // при необходимости прерываем загрузку
                    if (isCancelled())
                    {
                        return null;
                    }
                    // треки на устройстве
                    tracks.add(new LocalTrack(c.getInt(0),
                                              BitPacking.pack(project.getProjectId(), c.getInt(0)),
                                              c.getInt(3),
                                              -1,
                                              new Date(c.getLong(1)),
                                              new Date(c.getLong(2)),
                                              TrackInfo.SyncState.LOCAL,
                                              "",
                                              0.0));
                }
                return tracks;
            }
            finally
            {
                c.close();
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(List<LocalTrack> result)
        {
            final TracksFragment fragment = fragmentRef.get();
            if (null == fragment)
            {
                return;
            }
            // сбрасываем признак загрузки данных
            fragment.loadTask = null;
            // loadTask is reset before the attachment checks, so it is cleared even when the
            // result is then discarded.
            if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving())
            {
                return;
            }
            final FragmentActivity activity = fragment.getActivity();
            if (null == activity)
            {
                return;
            }
            // The list is shown again in both branches, replacing the progress view set by the
            // constructor.
            fragment.setListShown(true);
            if (null != result)
            {
                // заполняем список
                fragment.setListAdapter(fragment.new TrackListAdapter(activity, result));
                // при необходимости восстанавливаем выбранный трек
                if (-1 != fragment.pendingSelection)
                {
                    // pendingSelection is cleared only in this non-null branch, so after an empty
                    // load it stays pending for the next one.
                    fragment.getListView().setItemChecked(fragment.pendingSelection, true);
                    fragment.pendingSelection = -1;
                }
            }
            else
            {
                fragment.setListAdapter(null);
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled(java.lang.Object)
         */
        @Override
        protected void onCancelled(List<LocalTrack> result)
        {
            final TracksFragment fragment = fragmentRef.get();
            // A task that reloadTracks has already replaced is no longer fragment.loadTask and
            // returns here, leaving the newer task's list untouched.
            if (null == fragment || this != fragment.loadTask)
            {
                return;
            }
            // сбрасываем признак загрузки данных
            fragment.loadTask = null;
            // работаем, как будто нет данных
            fragment.setListAdapter(null);
        }
    }

    /**
     * Renders each LocalTrack as a row with a point count and a recording date line. It is an
     * inner class so it can call the fragment's getResources and getString, which need the
     * fragment to be attached.
     */
    private class TrackListAdapter extends ArrayAdapter<LocalTrack>
    {
        TrackListAdapter(Context context, List<LocalTrack> objects)
        {
            super(context, R.layout.layout_track_list_item, objects);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.BaseAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position)
        {
            LocalTrack item = getItem(position);
            // Because hasStableIds returns true, ListView tracks checked rows by this value in
            // getCheckedItemIds; a missing item yields -1.
            return null == item ? -1 : item.getDuration();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.BaseAdapter#hasStableIds()
         */
        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LocalTrack item = getItem(position);
            if (null == item)
            {
                return convertView;
            }
            ViewHolder holder;
            View view;
            // Views are looked up once when a row is inflated and reached through the tag when
            // ListView recycles the row.
            if (null == convertView)
            {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_track_list_item, parent, false);
                holder.pointsView = (TextView)view.findViewById(R.id.textViewTrackPoints);
                holder.nameView = (TextView)view.findViewById(R.id.textViewTrackItemName);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
                view = convertView;
            }
            // getQuantityString picks the plural form for the segment count, and the same count is
            // also passed as the format argument shown in the text.
            holder.pointsView.setText(getResources().getQuantityString(R.plurals.track_points, item.getSegmentCount(), item.getSegmentCount()));
            // A track that starts and ends on the same day shows one start date and time;
            // otherwise the start date as dd.MM.yyyy and the finish as dd.MM.yyyy HH:mm are shown.
            if (item.isSameDay())
            {
                holder.nameView.setText(getString(R.string.track_recorded_on_date, dateTimeFormat.format(item.getStartDate())));
            }
            else
            {
                holder.nameView.setText(getString(R.string.track_recorded_dates, dateFormat.format(item.getStartDate()), dateTimeFormat.format(item.getFinishDate())));
            }
            return view;
        }

        /**
         * Holds the two text views of one row and is stored as that row's view tag.
         */
        private class ViewHolder
        {
            TextView pointsView;
            TextView nameView;
        }
    }
}
