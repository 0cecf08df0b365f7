/*
 * Row click handler that records the clicked row's id as the adapter's selectedId, then notifies
 * the adapter so the rows redraw with the new selection.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class TrackItemClickListener implements AdapterView.OnItemClickListener {
    TrackItemClickListener(SelectTrackFragment ownerFragment) {
        fragment = ownerFragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final SelectTrackFragment.TrackListAdapter adapter = (SelectTrackFragment.TrackListAdapter) fragment.listView.getAdapter();
        if (adapter != null) {
            // The long row id is narrowed to int before it is stored.
            adapter.selectedId = (int) l;
            adapter.notifyDataSetChanged();
        }
    }

    final SelectTrackFragment fragment;
}
