/*
 * Lists the known projects from a cursor, marks one as selected and opens a present project on
 * tap. Loader 0, a ProjectCursorLoader, supplies the cursor. reloadProjects sets the loader's
 * selected project and forces a reload, and onLoadFinished swaps the cursor into a ProjectsAdapter
 * and marks that selection. While the fragment is resumed, two local broadcast receivers trigger
 * reloads; they are registered in onResume and unregistered in onPause. The selected id is saved
 * in instance state and applied once on the next load, taps open a project through the host's
 * ProjectSelectionListener, and long presses only select one.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import app.schema.TableSchema.LockState;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.PointerApp;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;

public class RecentProjectsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Host activity, required in onAttach and cleared in onDetach.
     */
    private ProjectSelectionListener listener = null;
    // selection restored from saved state, -1 if none
    private int selectedProjectId = -1;
    /**
     * The receivers are created once and kept, so that onPause unregisters the same instances that
     * onResume registered.
     */
    private final BroadcastReceiver projectReceiver = new ProjectIdReceiver(this);
    private final BroadcastReceiver installReceiver = new RecentProjectsReceiver(this);

    /**
     * Marks a project id, not a list position, as selected and redraws the rows; it does nothing
     * before the first load has created an adapter.
     */
    public void setSelectedProject(int projectId) {
        RecentProjectsFragment.ProjectsAdapter adapter = (RecentProjectsFragment.ProjectsAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setSelectedId(projectId);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * -1 means reload with the app's current project selected, or with no selection when no
     * project is open.
     */
    public void reloadProjects(final int projectId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The reload can be posted from a broadcast and run after the fragment has left its
        // activity, so an inactive fragment is skipped.
        if ((!isAdded()) || isDetached() || isRemoving()) {
            return;
        }
        if (getLoaderManager() == null) {
            return;
        }
        int selection;
        if (-1 == projectId) {
            selection = -1;
            ProjectBase project = ((PointerApp) activity.getApplication()).getProject();
            if (project != null) {
                selection = project.getProjectId();
            }
        } else {
            selection = projectId;
        }
        // Only an existing loader is reused: the new selection is stored on it, and
        // onContentChanged makes it load again, which ends in onLoadFinished. Before
        // onActivityCreated has created the loader, the call does nothing.
        Loader loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            ((ProjectCursorLoader) loader).setLayerId(selection);
            loader.onContentChanged();
        }
    }

    /**
     * Returns the adapter's selected project id, not a list position, or -1 when there is no
     * adapter.
     */
    public int getSelectedPosition() {
        RecentProjectsFragment.ProjectsAdapter adapter = (RecentProjectsFragment.ProjectsAdapter) getListAdapter();
        return adapter == null ? -1 : adapter.selectedId;
    }

    /**
     * Fills the list straight from the project store, outside the loader; a later onLoadFinished
     * reuses this adapter and swaps in its own cursor.
     */
    public void setupAdapter() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Cursor cursor = ProjectFactoryHolder.getFactory().createProjectStore(activity).queryProjects();
        setListAdapter(new RecentProjectsFragment.ProjectsAdapter(activity, cursor));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the id saved by onSaveInstanceState, which is handed to the loader as its
        // initial selection.
        if (savedInstanceState != null) {
            selectedProjectId = savedInstanceState.getInt("project_id", -1);
        }
        Bundle args = new Bundle(1);
        args.putInt("selection", selectedProjectId);
        // initLoader reuses an existing loader 0 after recreation instead of creating one, so
        // these args matter only the first time.
        getLoaderManager().initLoader(0, args, this);
    }

    @Override
    public void onAttach(final Context context) {
        // The host must implement ProjectSelectionListener, otherwise attaching fails with
        // IllegalStateException.
        if ((!(context instanceof ProjectSelectionListener))) {
            throw new IllegalStateException();
        }
        this.listener = ((ProjectSelectionListener) context);
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu adds menu_startup.
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is known, and its args carry the initial selected project id under
        // "selection".
        if (id == 0) {
            return new ProjectCursorLoader(getContext(), args.getInt("selection"));
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_startup, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_projects_list, container, false);
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        if (listener != null) {
            RecentProjectsFragment.ProjectsAdapter adapter = (RecentProjectsFragment.ProjectsAdapter) getListAdapter();
            if (adapter == null) {
                return;
            }
            // Taps on locked rows are ignored. Only a present project is opened, using the id from
            // getItemId, which is the project id in cursor column 0.
            if (adapter.isProjectPresent(position)) {
                Context ctx = getContext();
                // The tap is dropped if the fragment has lost its context.
                if (ctx == null) {
                    return;
                }
                listener.onProjectOpen((int) id);
            }

        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        RecentProjectsFragment.ProjectsAdapter adapter = (RecentProjectsFragment.ProjectsAdapter) getListAdapter();
        if (adapter == null) {
            return;
        }
        // Releases the cursor when the loader resets, so the adapter keeps no cursor the loader is
        // about to close.
        adapter.changeCursor(null);
    }

    @Override
    public void onPause() {
        Activity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
            // Unregistering here pairs with the registration in onResume, so broadcasts cause no
            // reload while the fragment is paused.
            manager.unregisterReceiver(projectReceiver);
            manager.unregisterReceiver(installReceiver);
        }
        TextView emptyView = ((TextView) getListView().getEmptyView());
        // The empty view shows the not-loaded message while the fragment is paused.
        emptyView.setText(R.string.list_not_loaded);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
            // refresh_projects broadcasts may carry a project id, which ProjectIdReceiver passes
            // to reloadProjects.
            manager.registerReceiver(projectReceiver, new IntentFilter("refresh_projects"));
            manager.registerReceiver(installReceiver, new IntentFilter("com.galmelor.pointer.end_install"));
        }
        // Each resume reloads the list with the current project selected.
        reloadProjects(-1);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        ProjectsAdapter adapter = (ProjectsAdapter) getListAdapter();
        // Saves the selected project id, not a position, or -1 when there is no adapter.
        outState.putInt("project_id", adapter == null ? -1 : adapter.getSelectedId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = getListView();
        TextView emptyView = ((TextView) lv.getEmptyView());
        // Placeholder text until the first load finishes.
        emptyView.setText(getString(R.string.list_not_loaded_please_wait));
        // Single choice mode lets setItemChecked in the long-click listener keep one row checked.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setVerticalFadingEdgeEnabled(true);
        // A long press selects a project without opening it.
        lv.setOnItemLongClickListener(new RecentProjectsLongClickListener(this, lv));
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        RecentProjectsFragment.ProjectsAdapter adapter = (RecentProjectsFragment.ProjectsAdapter) getListAdapter();
        // The first load creates the adapter, and later loads swap the cursor in place;
        // changeCursor closes the old cursor.
        if (adapter == null) {
            adapter = new ProjectsAdapter(getActivity(), data);
        } else {
            adapter.changeCursor(data);
        }
        int selection = ((ProjectCursorLoader) loader).getLayerId();
        setListAdapter(adapter);
        // A selection from saved state wins once and is then cleared, and otherwise the loader's
        // selection is used. Example: a restored id 4 and a loader selection 7 select 4 on the
        // first load and 7 on later ones.
        if (-1 != selectedProjectId) {  //selection from saved state
            adapter.selectedId = selectedProjectId;
            selectedProjectId = -1;
        } else if (-1 != selection) {
            adapter.setSelectedId(selection);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the host, which receives the project id of a tapped present row.
     */
    public interface ProjectSelectionListener {
        void onProjectOpen(int projectId);
    }

    /**
     * Cursor columns are 0 for the project id, 1 for the name and 2 for the lock state code; the
     * third constructor argument turns on auto-requery.
     */
    class ProjectsAdapter extends CursorAdapter {
        /**
         * Project id of the selected row, compared with column 0 in bindView; -1 selects nothing.
         */
        private int selectedId = -1;

        public void setSelectedId(final int selectedId) {
            this.selectedId = selectedId;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            // A row is active when its project id equals selectedId, and this drives both the
            // state text and the radio button.
            boolean active = selectedId == cursor.getInt(0);
            RecentProjectsFragment.ProjectsAdapter.ProjectViewHolder holder = (RecentProjectsFragment.ProjectsAdapter.ProjectViewHolder) view.getTag();
            holder.getName().setText(cursor.getString(1));
            LockState state = LockState.fromCode(cursor.getInt(2));
            // A present project shows its icon and Active or Ready; any other lock state shows
            // Locked with a progress bar.
            if (LockState.PRESENT == state) {
                holder.getProgress().setVisibility(View.GONE);
                holder.getName().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_itemproject, 0, 0, 0);
                holder.getName().setPadding(0, 0, 0, 0);
                holder.getName().setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.recent_projects_drawable_padding));
                if (active) {
                    holder.getState().setText(R.string.state_active);
                } else {
                    holder.getState().setText(R.string.state_ready);
                }
            } else {
                holder.getState().setText(R.string.state_locked);
                holder.getProgress().setVisibility(View.VISIBLE);
                holder.getName().setCompoundDrawablePadding(0);
                // Without the icon, the drawable padding is applied as left padding of the name
                // instead.
                holder.getName().setPadding((int) context.getResources().getDimension(R.dimen.recent_projects_drawable_padding), 0, 0, 0);
                holder.getName().setCompoundDrawables(null, null, null, null);
            }
            holder.getRadio().setChecked(active);
        }

        @Override
        public long getItemId(int position) {
            // Returns the project id from column 0 after moving the cursor to the position, or -1
            // when there is no cursor.
            Cursor cursor = getCursor();
            if (cursor == null) {
                return -1;
            }
            cursor.moveToPosition(position);
            return cursor.getInt(0);
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from column 0, so the list treats them as project ids that stay with their
            // rows.
            return true;
        }

        /**
         * Builds a row and its holder once; bindView then fills it for each cursor row.
         */
        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            RecentProjectsFragment.ProjectsAdapter.ProjectViewHolder holder = new RecentProjectsFragment.ProjectsAdapter.ProjectViewHolder();
            View view = inflater.inflate(R.layout.layout_project_item, parent, false);
            holder.setName((TextView) view.findViewById(R.id.textViewRecentProjectsName));
            holder.setState((TextView) view.findViewById(R.id.textViewRecentProjectsState));
            holder.setRadio((RadioButton) view.findViewById(R.id.radioButtonProject));
            holder.setProgress((ProgressBar) view.findViewById(R.id.progressBarProject));
            view.setTag(holder);
            return view;
        }

        private ProjectsAdapter(final Context context, final Cursor cursor) {
            super(context, cursor, true);
        }

        public int getSelectedId() {
            return selectedId;
        }

        public boolean isProjectPresent(int position) {
            Cursor cursor = getCursor();
            // False when the position is outside the cursor, and otherwise true only for the
            // PRESENT lock state.
            return cursor.moveToPosition(position) && LockState.fromCode(cursor.getInt(2)) == LockState.PRESENT;
        }

        private class ProjectViewHolder {
            TextView name;
            TextView state;
            RadioButton radio;
            ProgressBar progress;

            private TextView getName() {
                return name;
            }

            private void setName(final TextView name) {
                this.name = name;
            }

            private TextView getState() {
                return state;
            }

            private void setState(final TextView description) {
                this.state = description;
            }

            private RadioButton getRadio() {
                return radio;
            }

            private void setRadio(final RadioButton checkBox) {
                this.radio = checkBox;
            }

            private ProgressBar getProgress() {
                return progress;
            }

            private void setProgress(final ProgressBar progress) {
                this.progress = progress;
            }
        }
    }
}
