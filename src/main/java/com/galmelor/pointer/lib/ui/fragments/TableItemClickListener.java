/*
 * After each item click in the table list, enables the fragment's delete menu item only when at
 * least one item is checked.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

    class TableItemClickListener implements AdapterView.OnItemClickListener {

        final TableListFragment fragment;
        final ListView listView;


        TableItemClickListener(TableListFragment fragment1, ListView listView1){
            fragment = fragment1;
            listView = listView1;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (fragment.deleteItem != null){
                // getCheckedItemIds returns an empty array when nothing is checked or the adapter
                // lacks stable IDs, and in both cases delete is disabled.
                fragment.deleteItem.setEnabled(listView.getCheckedItemIds().length>0);
            }

        }
    }
