/*
 * Click handler that runs the tracks fragment's sync menu action through the menu, unless the
 * fragment's syncing flag shows a sync is already running.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.Menu;
import android.view.View;

class MenuItemClickListener implements View.OnClickListener {


    final TracksFragment tracksFragment;
    final Menu menu;

    MenuItemClickListener(TracksFragment tracksFragment, Menu menu) {

        this.tracksFragment = tracksFragment;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {

        if (false == tracksFragment.syncing) {
            menu.performIdentifierAction(tracksFragment.syncItem.getItemId(), 0);
        }
    }
}
