/*
 * Shows the tracks stored for one device in a single-choice list, with an action-bar spinner for
 * choosing the device and menu actions that are enabled according to the checked track's sync
 * state. This fragment is the callback for three cursor loaders: id 0 fills the device spinner,
 * and every other id queries tracks for selectedDeviceId. Saved state or a background lookup of
 * the stored device id can set selectedDeviceId before the tracks loader is restarted. The sync
 * item requests a manual sync. A status observer registered between onResume and onPause and a
 * broadcast receiver registered between onStart and onStop follow that sync, and the host activity
 * must implement ProjectProvider.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.auth.AccountCheckTask;
import com.galmelor.pointer.lib.auth.AuthClient;
import com.galmelor.pointer.lib.auth.AuthUris;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.project.ProjectSchema;
import com.galmelor.pointer.lib.project.track.LocalTrack;
import com.galmelor.pointer.lib.project.track.TrackInfo;
import com.galmelor.pointer.lib.util.DataUtils;
import app.bits.BitPacking;
import app.schema.TableSchema;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists all tracks for the project.
 */
public class TracksFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AccountCheckTask.AccountCheckCallback {

    /**
     * onCreateLoader treats DEFAULT_LOADER (0) as the spinner query and any other id, including
     * DEVICES_ALL_LOADER, as the track query.
     */
    private final static int TRACKS_LOADER = 1;
    private final static int DEFAULT_LOADER = 0;
    private final static int DEVICES_ALL_LOADER = 2;

    /**
     * Bundle key for the checked list position; the selected device is saved under the literal key
     * "selected_device" instead.
     */
    private final static String SELECTION = "selection";

    /**
     * Device whose tracks are queried; -1 means none chosen yet, which onLoadFinished detects by
     * comparing it with ListView.INVALID_POSITION, also -1.
     */
    int selectedDeviceId = -1;

    /**
     * Set when a sync is requested or an existing account is confirmed; while true, choosing the
     * sync item returns without requesting another sync.
     */
    boolean syncing = false;

    /**
     * Formatters with a day.month.year pattern; dateTimeFormat also adds hours and minutes and
     * renders the track date column in list rows.
     */
    @SuppressLint("SimpleDateFormat")
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    @SuppressLint("SimpleDateFormat")
    public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * Host activity cast in onAttach and cleared in onDetach, so it is usable only between those
     * two calls.
     */
    protected ProjectProvider projectProvider;

    /**
     * List position to scroll to when track data arrives, restored from saved state; -1 means
     * none.
     */
    protected int selectedPosition = -1;

    /**
     * Built in onCreate and handed to ContentResolver on every onResume.
     */
    private SyncStatusObserver syncStatusObserver;

    /**
     * Token returned by addStatusChangeListener; it is non-null only while resumed, so onPause
     * removes exactly the listener that onResume added.
     */
    private Object statusListenerHandle;

    /**
     * Assigned in onCreateOptionsMenu; its action view carries both the click listener and the
     * rotation, so animation calls made before the menu exists do nothing.
     */
    MenuItem syncItem;

    /**
     * Hidden until the spinner query returns at least one row.
     */
    private Spinner devicesSpinner;

    /**
     * Callback from the AccountCheckTask started in onResume; when an account exists, it starts
     * the rotation and marks a sync as running so the sync item cannot start a second one.
     */
    @Override
    public void onAccountChecked(final boolean exist){
        if (exist) {
            startSyncAnimation();
            syncing = true;
        }
    }

    /**
     * Loads the rotation and repeats it without end until onPause clears it; returns quietly if
     * the menu has not been created.
     */
    private void startSyncAnimation(){
        if (syncItem == null)
            return;
        final Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.sync_animation);
        rotation.setRepeatCount(Animation.INFINITE);
        syncItem.getActionView().startAnimation(rotation);
    }

    /**
     * Reads the stored device id off the main thread when the spinner has no rows, then reloads
     * tracks for that device. The weak reference stops the task from keeping a destroyed fragment
     * alive.
     */
    private static class DeviceIdLoadTask extends AsyncTask<Void, Void, Integer>{

        private final WeakReference<TracksFragment> fragmentRef;

        DeviceIdLoadTask(TracksFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Returns null if the fragment was collected or has no activity, and onPostExecute
            // then changes nothing.
            final TracksFragment fragment = this.fragmentRef.get();
            if (fragment == null)
                return null;
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null)
                return Integer.valueOf(AuthClient.getStoredDeviceId(activity));
            return null;
        }

        @Override
        protected void onPostExecute(Integer deviceId){
            final TracksFragment fragment = this.fragmentRef.get();
            // The id is stored even if the fragment is gone from its activity, but the loader is
            // restarted only while the fragment is added, not being removed and not detached.
            if (deviceId != null && fragment != null) {
                fragment.selectedDeviceId = deviceId.intValue();
                if (fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached()){
                    fragment.getLoaderManager().restartLoader(TRACKS_LOADER, null, fragment);
                }
            }
        }

    }

    /**
     * Returns the track under the checked row, or null if there is no checked row or the cursor
     * lies outside its rows. It depends on the single-choice mode set in onViewCreated.
     */
    public TrackInfo getSelectedTrack() {
        final ListView trackListView = getListView();
        if(trackListView != null) {
            final int position = trackListView.getCheckedItemPosition();
            final Cursor trackCursor = (Cursor) trackListView.getItemAtPosition(position);
            if (trackCursor != null && ! trackCursor.isAfterLast()
                    && ! trackCursor.isBeforeFirst() && ListView.INVALID_POSITION != position) {
                return cursorToTrack(trackCursor);
            }
        }
        return null;
    }

    /**
     * Refresh selection in response to data set change.
     */
    public void refreshSelection() {
        // The cast holds because getSelectedTrack builds its result with cursorToTrack, which
        // returns a LocalTrack.
        final LocalTrack track = (LocalTrack)getSelectedTrack();
        if (track != null)
            this.updateMenuState(track);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final TableSchema project = this.projectProvider.getProject();
        final Activity activity = this.getActivity();
        // Without a project or activity, no adapter is set here and the tracks loader's first
        // result creates one.
        if(project != null && activity != null) {
            // The ORG edition titles the screen with the project's title; every other edition uses
            // its name.
            if (PointerApp.Edition.ORG.equals(((PointerApp)activity.getApplication()).getEdition())) {
                activity.setTitle(this.getActivity().getString(R.string.title_tracks, project.getTitle()));
            }
            else
                activity.setTitle(this.getActivity().getString(R.string.title_tracks, project.getName()));
            // Starts with no cursor; the tracks loader supplies rows in onLoadFinished.
            setListAdapter(new TrackListAdapter(activity, null, 0, ((PointerApp)activity.getApplication()).getEdition()));
        }
        // initLoader reuses loaders that already exist, for example after a configuration change,
        // instead of querying again.
        getLoaderManager().initLoader(DEFAULT_LOADER, null, this);
        getLoaderManager().initLoader(TRACKS_LOADER, null, this);
        getLoaderManager().initLoader(DEVICES_ALL_LOADER, null, this);

    }

    /**
     * Any host that does not implement ProjectProvider is rejected with IllegalStateException; the
     * provider is stored before super so it is set for the rest of the lifecycle.
     */
    @Override
    public void onAttach(final Context activity) {
        if (!(activity instanceof ProjectProvider)) {
            throw new IllegalStateException();
        }
        this.projectProvider = (ProjectProvider) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so onCreateOptionsMenu runs and the sync item and device spinner exist.
        this.setHasOptionsMenu(true);
        final Context context = this.getContext();
        this.syncStatusObserver = new TracksSyncObserver(this, context);
    }

    /**
     * Returns null without a context. Id 0 reads spinner rows from ACCOUNT_URI sorted by name; any
     * other id reads existing tracks for selectedDeviceId, newest first. For example,
     * selectedDeviceId 7 binds "7" into "device_id = ? AND exist = 1", and -1 binds "-1".
     */
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final Context context = this.getContext();
        if(context == null)
            return null;
        if (DEFAULT_LOADER != id) {
            return new android.support.v4.content.CursorLoader(context, AuthUris.SYNC_URI, ProjectSchema.TRACK_COLUMNS, "device_id = ? AND exist = 1",
                    new String[]{Integer.toString(this.selectedDeviceId)}, "timestamp DESC");
        }
        else
            return new android.support.v4.content.CursorLoader(context, AuthUris.ACCOUNT_URI, ProjectSchema.TAG_COLUMNS, null, null, "name");
    }

    /**
     * Keeps every menu item that updateMenuState toggles. The spinner gets a new adapter without a
     * cursor, so the spinner loader is restarted to fill it. updateMenuState(null) then disables
     * track actions until a row is picked.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tracks, menu);
        this.shareItem = menu.findItem(R.id.itemTracksShare);
        this.deleteItem = menu.findItem(R.id.itemTracksDelete);
        this.shareCopyToProjectItem = menu.findItem(R.id.itemTracksShareCopyToProject);
        this.shareToGpxItem = menu.findItem(R.id.itemTracksShareToGpx);
        this.shareToKmlItem = menu.findItem(R.id.itemTracksShareToKml);
        this.uploadItem = menu.findItem(R.id.itemTracksUpload);
        this.downloadItem = menu.findItem(R.id.itemTracksDownload);
        this.uploadAllItem = menu.findItem(R.id.itemTracksUploadAll);
        this.renameItem = menu.findItem(R.id.itemTracksRename);
        this.syncItem = menu.findItem(R.id.itemTracksSync);
        this.syncItem.getActionView().setOnClickListener(new MenuItemClickListener(this, menu));
        this.devicesSpinner = (Spinner)(menu.findItem(R.id.itemTracksDevices).getActionView());
        // Stays hidden until onLoadFinished finds spinner rows.
        this.devicesSpinner.setVisibility(View.GONE);
        final DeviceSpinnerAdapter adapter = new DeviceSpinnerAdapter(this.getContext(), null, 0);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.devicesSpinner.setAdapter(adapter);
        this.devicesSpinner.setOnItemSelectedListener(new TrackSpinnerListener(this));
        this.getLoaderManager().<Cursor>restartLoader(DEFAULT_LOADER, null, TracksFragment.this);
        this.updateMenuState(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.projectProvider = null;
    }

    /**
     * The adapter has moved the cursor to the clicked row, so cursorToTrack reads that row
     * directly.
     */
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final Cursor cursor = (Cursor)l.getItemAtPosition(position);
        this.updateMenuState(cursorToTrack(cursor));
    }

    /**
     * Removes cursors that are about to close, so neither the list nor the spinner keeps reading
     * them.
     */
    @Override
    public void onLoaderReset(final android.support.v4.content.Loader<Cursor> loader) {
        switch(loader.getId()){
            case TRACKS_LOADER :
                final TrackListAdapter adapter = (TrackListAdapter)this.getListAdapter();
                if(adapter != null)
                    adapter.changeCursor((Cursor) null);
                break;
            case DEFAULT_LOADER :
                if (this.devicesSpinner != null) {
                    final android.support.v4.widget.CursorAdapter spinnerAdapter = (android.support.v4.widget.CursorAdapter)this.devicesSpinner.getAdapter();
                    if (spinnerAdapter != null)
                        spinnerAdapter.changeCursor((Cursor) null);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Starts a manual, expedited sync for the stored account and returns true so the item is
        // consumed. The flag is set before the context check, so a missing context still blocks
        // later requests.
        if (item.getItemId() == R.id.itemTracksSync) {

            if (this.syncing)
                return true;

            this.syncing = true;

            final Context context = this.getContext();
            if (context != null) {

                final Bundle settingsBundle = new Bundle(2);
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(AuthClient.getAccount(context, null), "com.galmelor.pointer", settingsBundle);
                this.startSyncAnimation();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reverses onResume by removing the status listener, and stops the rotation so the action view
     * does not keep animating.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.statusListenerHandle != null) {
            ContentResolver.removeStatusChangeListener(this.statusListenerHandle);
            this.statusListenerHandle = null;
        }
        if (this.syncItem != null) {
            final View view = this.syncItem.getActionView();
            if (view != null)
                view.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watches active and pending sync states; the handle is kept for removal in onPause.
        this.statusListenerHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE | ContentResolver.SYNC_OBSERVER_TYPE_PENDING, this.syncStatusObserver);
        if (this.getContext() != null) {
            // Checks the account again each time the fragment resumes; the result arrives in
            // onAccountChecked.
            new AccountCheckTask(this.getContext(), this).execute();
        }
    }

    /**
     * Saves the checked row and the spinner's selected item id, which onLoadFinished matches
     * against spinner row ids. The id is a long narrowed to int, and with no spinner selection it
     * is -1, which restores the no-device state.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TracksFragment.SELECTION, this.getListView().getCheckedItemPosition());
        if(this.devicesSpinner != null)
            outState.putInt("selected_device", (int)this.devicesSpinner.getSelectedItemId());
    }

    /**
     * Receives the sync-completed broadcast only while the fragment is started; onStop unregisters
     * the same receiver.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Context context = this.getContext();
        if (context != null)
            context.registerReceiver(this.syncReceiver, new IntentFilter("com.galmelor.pointer.sync_completed"));
    }

    @Override
    public void onStop() {
        super.onStop();
        final Context context = this.getContext();
        if (context != null)
            context.unregisterReceiver(this.syncReceiver);
    }

    /**
     * Created together with the fragment, so the same instance is registered in onStart and
     * unregistered in onStop.
     */
    private final BroadcastReceiver syncReceiver = new SyncCompletedReceiver(this);

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setEmptyText(this.getString(R.string.no_tracks));
		// Single-choice mode lets getCheckedItemPosition report the selected row.
		this.getListView().setChoiceMode( AbsListView.CHOICE_MODE_SINGLE);
		this.getListView().setVerticalFadingEdgeEnabled(true);
        final int padding = this.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        final int padding2 = this.getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        this.getListView().setPadding(padding, padding2, padding, padding2);
        // Saved device and position are read here and again in onViewStateRestored, both
        // defaulting to -1.
        if (savedInstanceState != null) {
            this.selectedDeviceId = savedInstanceState.getInt("selected_device", -1);
            this.selectedPosition = savedInstanceState.getInt(TracksFragment.SELECTION, -1);
        }
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.selectedDeviceId = savedInstanceState.getInt("selected_device", -1);
            this.selectedPosition = savedInstanceState.getInt(TracksFragment.SELECTION, -1);
        }
    }

    /**
     * Makes a track from the current cursor row.
     * @param cursor source cursor
     * @return built track object
     */
    private static LocalTrack cursorToTrack(final Cursor cursor) {
        // Column indices must follow ProjectSchema.TRACK_COLUMNS. Column 9 feeds both dates,
        // and a null column 13 becomes 0.
        return new LocalTrack(cursor.getInt(11), cursor.getLong(5),
                0, cursor.getInt(0), new Date(cursor.getLong(9)), new Date(cursor.getLong(9)),
                trackStatusOf(cursor), cursor.getString(1), cursor.isNull(13) ? 0 : cursor.getDouble(13));
    }

    /**
     * Derives the sync state from three columns. Column 0 equal to -1 gives LOCAL. Otherwise the
     * (int) cast keeps only the low 32 bits of column 5: -1 there gives ON_SERVER if column 4 is
     * null and DOWNLOADING if not, and any other value gives IN_SYNC. For example, column 0 = 12,
     * low half -1 and null column 4 give ON_SERVER.
     */
    private static TrackInfo.SyncState trackStatusOf(final Cursor cursor) {
        if (-1 == cursor.getInt(0))
            return TrackInfo.SyncState.LOCAL;
        else if (-1 == (int)cursor.getLong(5))
            if (cursor.isNull(4))
                return TrackInfo.SyncState.ON_SERVER;
            else return TrackInfo.SyncState.DOWNLOADING;
        else return TrackInfo.SyncState.IN_SYNC;
    }

    /**
     * Implemented by the host activity; the project it returns names the screen in
     * onActivityCreated.
     */
    public interface ProjectProvider {
        ProjectBase getProject();
    }

    @Override
    public void onLoadFinished(final android.support.v4.content.Loader<Cursor> loader, final Cursor data) {
        // Results for ids other than TRACKS_LOADER and DEFAULT_LOADER fall through the switch
        // without effect.
        switch(loader.getId()){
            case TRACKS_LOADER :
                TrackListAdapter adapter = (TrackListAdapter)this.getListAdapter();
                // If onActivityCreated set no adapter, the first result creates one; otherwise
                // changeCursor swaps the data in and closes the old cursor.
                if (adapter == null){
                    final Activity activity = this.getActivity();
                    if (activity == null)
                        return;
                    adapter = new TrackListAdapter(activity, data, 0,
                            ((PointerApp) activity.getApplication()).getEdition());
                    this.setListAdapter(adapter);
                }
                else
                    adapter.changeCursor(data);

                // setSelection scrolls to the saved row but does not check it.
                if (ListView.INVALID_POSITION != this.selectedPosition)
                    this.setSelection(this.selectedPosition);

                // With no tracks, the track actions, upload-all and delete are disabled. Otherwise
                // upload-all is enabled and, once the menu exists, the menu state is rebuilt from
                // the row that is still checked.
                if (adapter.getCount() == 0) {
                    this.updateMenuState(null);
                    if (this.uploadAllItem != null)
                        this.uploadAllItem.setEnabled(false);
                    if (this.deleteItem != null)
                        this.deleteItem.setEnabled(false);
                }
                else {
                    if (this.uploadAllItem != null)
                        this.uploadAllItem.setEnabled(true);
                    if (this.deleteItem != null)
                        this.refreshSelection();
                }
                break;
            case DEFAULT_LOADER :
                if (this.devicesSpinner != null) {
                    final android.support.v4.widget.CursorAdapter spinnerAdapter = (android.support.v4.widget.CursorAdapter)this.devicesSpinner.getAdapter();
                    spinnerAdapter.changeCursor(data);
                    // Chooses the spinner row whose id equals the saved device; if no row matches,
                    // the spinner keeps its current selection.
                    if (ListView.INVALID_POSITION != this.selectedDeviceId) {
                        for (int i = 0; i < this.devicesSpinner.getCount(); i++){
                            if (spinnerAdapter.getItemId(i) == this.selectedDeviceId) {
                                this.devicesSpinner.setSelection(i);
                                break;
                            }
                        }
                    } else {
                        // With no device chosen, the row whose id equals the application's level
                        // is preselected instead.
                        final Activity activity = this.getActivity();
                        if (activity == null)
                            return;
                        final int level = ((PointerApp) activity.getApplication()).getLevel();
                        for (int i = 0; i < this.devicesSpinner.getCount(); i++){
                            if (spinnerAdapter.getItemId(i) == level){
                                this.devicesSpinner.setSelection(i);
                                break;
                            }
                        }
                    }

                    // An empty spinner leaves no device to choose, so the stored device id is
                    // fetched and the tracks are reloaded for it.
                    if (spinnerAdapter.getCount() == 0){
                        new DeviceIdLoadTask(this).execute();
                    }

                    this.devicesSpinner.setVisibility(spinnerAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Enables or shows each menu action for the given track; null disables every track action.
     * Returns early without a list view or activity, because the edition check needs the activity.
     */
    private void updateMenuState(LocalTrack track){

        if(this.getListView() == null)
            return;

        final Activity activity = this.getActivity();
        if(activity == null)
            return;

        final boolean isEdu = PointerApp.Edition.EDU.equals(((PointerApp)activity.getApplication()).getEdition());

        // True for LOCAL and IN_SYNC tracks, the states whose data the delete and share actions
        // accept.
        final boolean isLocal = (track != null &&
                (TrackInfo.SyncState.LOCAL.equals(track.getState()) || TrackInfo.SyncState.IN_SYNC.equals(track.getState())));

        // Deleting needs a selected local or synced track.
        if(this.deleteItem != null)
            this.deleteItem.setEnabled(isLocal);

        // Renaming is allowed only for local tracks and not in the edu edition.
        if(this.renameItem != null)
            this.renameItem.setEnabled(track != null && TrackInfo.SyncState.LOCAL.equals(track.getState()) && ! isEdu);

        if(this.shareItem != null){
            this.shareItem.setEnabled(isLocal);
        }

        if(this.shareToGpxItem != null)
            this.shareToGpxItem.setEnabled(isLocal);

        if(this.shareToKmlItem != null)
            this.shareToKmlItem.setEnabled(isLocal);

        // Upload needs a non-edu edition and a track whose point count is -1.
        if (this.uploadItem != null)
            this.uploadItem.setEnabled(track != null && ! isEdu && track.getPointCount() == - 1);

        // Download is shown for every non-local track but enabled only for ON_SERVER tracks, and
        // never in the edu edition.
        if (this.downloadItem != null) {
            this.downloadItem.setVisible(track != null && !TrackInfo.SyncState.LOCAL.equals(track.getState()) && ! isEdu);
            this.downloadItem.setEnabled(track != null && TrackInfo.SyncState.ON_SERVER.equals(track.getState()) && ! isEdu);
        }

        // Copying to a project needs at least two projects in the store, for example a count of 2,
        // so the track has another project to go to.
        if (this.shareCopyToProjectItem != null)
            this.shareCopyToProjectItem.setEnabled(isLocal && ProjectFactoryHolder.getFactory().createProjectStore(activity).getCount() > 1 && ! isEdu);
    }

    /**
     * Menu items found in onCreateOptionsMenu; each is null before then, so every use checks for
     * null.
     */
    private MenuItem deleteItem;

    private MenuItem shareItem;

    private MenuItem shareCopyToProjectItem;

    private MenuItem shareToGpxItem;

    private MenuItem shareToKmlItem;

    private MenuItem uploadItem;

    private MenuItem downloadItem;

    private MenuItem uploadAllItem;

    private MenuItem renameItem;

    /**
     * Adapter to hold devices list items.
     */
    private class DeviceSpinnerAdapter extends android.support.v4.widget.ResourceCursorAdapter {

        /**
         * View holder for a device row.
         */
        private class DeviceViewHolder {

            /**
             * Label showing the device text; bindView fills it for both spinner and drop-down
             * rows.
             */
            TextView label;
        }

        /**
         * Uses the platform's simple spinner row layout for the closed spinner.
         */
        DeviceSpinnerAdapter(final Context context, final Cursor c, final int flags) {
            super(context, android.R.layout.simple_spinner_item, c, flags);
        }

        /**
         * Attaches a holder to the drop-down view built by the superclass, because bindView reads
         * that tag for drop-down rows as well.
         */
        @Override
        public View newDropDownView(final Context context, final Cursor cursor, final ViewGroup parent){
            final DeviceViewHolder holder = new DeviceViewHolder();
            final View blankView = super.newDropDownView(context, cursor, parent);
            holder.label = (TextView) blankView.findViewById(android.R.id.text1);
            blankView.setTag(holder);
            return blankView;
        }

        /**
         * Inflates the closed-spinner row and tags it with a holder that bindView later casts
         * back.
         */
        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent){

            final View view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
            final DeviceViewHolder holder = new DeviceViewHolder();
            holder.label = (TextView)view.findViewById(android.R.id.text1);
            view.setTag(holder);
            return view;
        }

        /**
         * Column 1 supplies the label; when column 2 is not null, the label is wrapped in bold
         * HTML so those rows stand out.
         */
        @Override
        public void bindView(final View view, final Context context, final Cursor cursor){
            final DeviceViewHolder holder = (DeviceViewHolder)view.getTag();
            if (cursor.isNull(2))
                holder.label.setText(cursor.getString(1));
            else
                holder.label.setText(Html.fromHtml("<b>" + cursor.getString(1) + "</b>"));
        }
    }

    /**
     * Binds track rows: status icon, date line, area and a title with a fallback label, followed
     * by the project label in brackets for local and synced tracks.
     */
    private class TrackListAdapter extends android.support.v4.widget.CursorAdapter {

        /**
         * Edition that decides whether project labels come from names (ORG) or paths (any other
         * edition).
         */
        private final PointerApp.Edition appType;

        /**
         * Project labels keyed by project id; each id is looked up once per adapter, and the
         * cached value is reused for every later row.
         */
        private final android.support.v4.util.SparseArrayCompat<String> labelCache = new android.support.v4.util.SparseArrayCompat<>();

        /**
         * View holder.
         */
        private class TrackViewHolder {

            TextView titleView;

            TextView pointsView;

            TextView areaView;

            ImageView statusIcon;
        }

        TrackListAdapter(final Context context, final Cursor cursor, final int flags, final PointerApp.Edition type) {
            super(context, cursor, flags);
            this.appType = type;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            final TrackViewHolder holder = (TrackViewHolder)view.getTag();
            // The same state rules as cursorToTrack pick one of four icons.
            final TrackInfo.SyncState state = trackStatusOf(cursor);

            switch(state) {
                case LOCAL:
                    holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_track));
                    break;
                case IN_SYNC:
                    holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_track_in_sync));
                    break;
                case DOWNLOADING:
                    holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_download));
                    break;
                case ON_SERVER:
                    holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_track_on_server));
                    break;
            }

            String unitName = null;
            if(TrackInfo.SyncState.LOCAL.equals(state) || TrackInfo.SyncState.IN_SYNC.equals(state)) {
                // The high half of column 5 gives the project id; -1 skips the project label.
                final int projectId = BitPacking.getHigh(cursor.getLong(5));
                if (ListView.INVALID_POSITION != projectId) {
                    unitName = this.labelCache.get(projectId);
                    if (unitName == null) {
                        if (PointerApp.Edition.ORG.equals(this.appType))
                            unitName = ProjectFactoryHolder.getFactory().createProjectStore(context).getProjectName(projectId);
                        else
                            unitName = ProjectFactoryHolder.getFactory().createProjectStore(context).getProjectPath(projectId);
                        this.labelCache.put(projectId, unitName);
                    }
                }
            }

            // Local tracks show the date in column 9 as their start date; every other state shows
            // it as an upload date.
            if(TrackInfo.SyncState.LOCAL.equals(state)) {
                holder.pointsView.setText(context.getString(R.string.track_from_date, dateTimeFormat.format(new Date(cursor.getLong(9)))));
            }
            else {
                holder.pointsView.setText(context.getString(R.string.track_uploaded_on_date, dateTimeFormat.format(new Date(cursor.getLong(9)))));
            }

            final String trackName = cursor.getString(1);
            // A null area column leaves the area text empty and changes which fallback title is
            // used below.
            final Double area = cursor.isNull(13) ? null : cursor.getDouble(13);
            if (area != null) {
                holder.areaView.setText(DataUtils.formatArea(area.doubleValue()));
            }
            else {
                holder.areaView.setText("");
            }
            // An empty or null name falls back to a label chosen by area presence and state;
            // server and synced labels include the id in column 0.
            if (trackName == null || "".equals(trackName)) {
                if (area != null) {
                    if (TrackInfo.SyncState.LOCAL.equals(state)) {
                        holder.titleView.setText(context.getString(R.string.local_area_label));
                    }
                    else if (TrackInfo.SyncState.ON_SERVER.equals(state)) {
                        holder.titleView.setText(context.getString(R.string.remote_area_label, Integer.valueOf(cursor.getInt(0))));
                    }
                    else {
                        holder.titleView.setText(context.getString(R.string.synced_area, Integer.valueOf(cursor.getInt(0))));
                    }
                }
                else {
                    if (TrackInfo.SyncState.LOCAL.equals(state)) {
                        holder.titleView.setText(context.getString(R.string.local_track_label));
                    } else if (TrackInfo.SyncState.ON_SERVER.equals(state)) {
                        holder.titleView.setText(context.getString(R.string.remote_track_label, Integer.valueOf(cursor.getInt(0))));
                    } else {
                        holder.titleView.setText(context.getString(R.string.synced_track, Integer.valueOf(cursor.getInt(0))));
                    }
                }
            }
            else {
                holder.titleView.setText(trackName);
            }

            // Appends the project label, so a track named Field with unit North reads "Field
            // (North)".
            if (unitName != null)
                holder.titleView.setText(holder.titleView.getText().toString() + " (" + unitName + ")");
        }

        /**
         * Inflates one row and stores its four child views in a holder, so bindView avoids
         * repeated lookups.
         */
        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final TrackViewHolder holder = new TrackViewHolder();
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.layout_track_list_item, parent, false);
            holder.areaView = (TextView)view.findViewById(R.id.textViewTrackArea);
            holder.pointsView = (TextView)view.findViewById(R.id.textViewTrackPoints);
            holder.titleView = (TextView)view.findViewById(R.id.textViewTrackItemName);
            holder.statusIcon = (ImageView)view.findViewById(R.id.imageViewTrackStatus);
            view.setTag(holder);
            return view;
        }
    }
}
