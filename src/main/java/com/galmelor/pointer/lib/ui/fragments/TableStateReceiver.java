/*
 * On a table state broadcast for the fragment's current project, reloads the table list by
 * swapping a fresh layer cursor from the project into the list adapter.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class TableStateReceiver extends BroadcastReceiver {

    final TableListFragment fragment;

    TableStateReceiver(TableListFragment fragment1){
        fragment = fragment1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("TableListFragment","Received table state change");

        // Returns early when the fragment has no activity or project, when the broadcast lacks a
        // project id, or when it names another project.
        if (fragment.getActivity()==null) return;

        if (fragment.project==null) return;

        int projectId = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
        if (-1 == projectId) return;

        if (fragment.project.getProjectId() != projectId) return;

        TableListFragment.TableListAdapter adapter =
                (TableListFragment.TableListAdapter)fragment.getListAdapter();

        if (adapter == null) return;
        // The new layer query replaces the adapter's cursor, and notifyDataSetChanged then redraws
        // the list.
        adapter.swapCursor(fragment.project.queryLayers());
        adapter.notifyDataSetChanged();
    }

}
