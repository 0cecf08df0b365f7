/*
 * Long-pressing a recent project row selects it without opening it: the row is checked in the
 * list, its project id becomes the adapter's selection, and the rows are redrawn.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class RecentProjectsLongClickListener implements AdapterView.OnItemLongClickListener {
    final ListView listView;
    final RecentProjectsFragment fragment;

    RecentProjectsLongClickListener(RecentProjectsFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        RecentProjectsFragment.ProjectsAdapter adapter = (RecentProjectsFragment.ProjectsAdapter) parent.getAdapter();
        if (adapter == null) {
            return true;
        }
        listView.setItemChecked(position, true);
        adapter.setSelectedId((int) id);
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so no click follows and the project is not
        // opened.
        return true;
    }
}
