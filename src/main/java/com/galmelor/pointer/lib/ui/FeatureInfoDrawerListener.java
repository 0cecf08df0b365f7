/*
 * Drawer listener that, each time the drawer opens, makes the checked row of the activity's
 * referenced tables list match the activity's selection; the other drawer events are ignored.
 */
package com.galmelor.pointer.lib.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class FeatureInfoDrawerListener implements DrawerLayout.DrawerListener {

    final FeatureInfoActivity activity;

    FeatureInfoDrawerListener(FeatureInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // do nothing
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Make sure to select current item
        if (null != activity.referencedTablesList) {
            // A selection of -1 means no row is chosen, so every check mark is cleared instead of
            // checking a row.
            if (-1 != activity.selection) {
                activity.referencedTablesList.setItemChecked(activity.selection, true);
            } else {
                activity.referencedTablesList.clearChoices();
            }
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // nothing is done
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Do nothing now
    }
}
