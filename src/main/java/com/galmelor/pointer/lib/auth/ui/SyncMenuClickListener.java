/*
 * Click handler for the sync action view that triggers the sync menu item through the menu. Taps
 * are ignored while the activity's syncing flag is set.
 */
package com.galmelor.pointer.lib.auth.ui;

import android.view.Menu;
import android.view.View;

class SyncMenuClickListener implements View.OnClickListener {
    final AppPreferencesActivity activity;
    final Menu menu;

    SyncMenuClickListener(AppPreferencesActivity activity, Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        if (!activity.syncing) {
            menu.performIdentifierAction(activity.syncMenuItem.getItemId(), 0);
        }
    }
}
