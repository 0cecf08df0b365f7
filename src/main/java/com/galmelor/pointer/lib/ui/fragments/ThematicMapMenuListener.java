/*
 * Menu handler for choosing a thematic map. It looks up the layer id registered for the item's
 * code. If none is found it shows a not-found toast; otherwise it checks the item, moves that
 * layer in the project and refreshes the map.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.util.IdName;

class ThematicMapMenuListener implements MenuItem.OnMenuItemClickListener {
    ThematicMapMenuListener(BaseMapFragment.MapMenuController ownerController, BaseMapFragment ownerFragment, IdName item, Activity activity) {
        menu = ownerController;
        fragment = ownerFragment;
        this.item = item;
        this.activity = activity;
    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        final Integer layerId = fragment.availableLayerIds.get(item.code);
        // With no layer for this code, the checked item and the map stay unchanged, and the click
        // is still consumed by returning true.
        if (layerId == null) {
            Toast.makeText(activity, R.string.thematic_map_not_found, Toast.LENGTH_LONG).show();
            return true;
        } else {
            menuItem.setChecked(true);
            // The project switches before refreshDisplay, so the redraw uses the new thematic layer.
            fragment.project.moveLayer(layerId.intValue(), item.code);
            fragment.refreshDisplay();
            return true;
        }
    }

    final BaseMapFragment.MapMenuController menu;
    final BaseMapFragment fragment;
    final IdName item;
    final Activity activity;
}
