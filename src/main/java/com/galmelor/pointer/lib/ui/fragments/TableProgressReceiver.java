/*
 * Progress receiver bound to one table row. It checks that the broadcast's project and table ids
 * match the adapter's project and this row's table, then copies max and progress into the row's
 * progress view.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    class TableProgressReceiver extends BroadcastReceiver {

        final TableListFragment.TableListAdapter adapter;
        final int tableId;
        final TableListFragment.TableListAdapter.TableItemHolder holder;

        TableProgressReceiver(TableListFragment.TableListAdapter o,int t,TableListFragment.TableListAdapter.TableItemHolder h){
            adapter = o;
            tableId = t;
            holder = h;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            long projectId = intent.getLongExtra("com.galmelor.pointer.project_id", -1);

            // A missing project id extra yields -1, which matches only an adapter project id of
            // -1.
            if (adapter.projectId != projectId) return;

            int tableId1 = intent.getIntExtra("com.galmelor.pointer.table_id", -1);
            // Broadcasts for other tables of the same project are ignored here, so each row's
            // receiver updates only its own bar.
            if (tableId != tableId1) return;

            // Missing max or progress extras default to 0; for example, max 200 with progress 50
            // shows the bar a quarter full.
            int max = intent.getIntExtra("com.galmelor.pointer.max", 0);
            int value = intent.getIntExtra("com.galmelor.pointer.progress", 0);

            holder.progressView.setMax(max);
            holder.progressView.setProgress(value);
        }
    }
