/*
 * Click handler for a text-style row that toggles the checkbox in the row's view holder; the
 * adapter reference is stored but not used here.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

class StyleToggleClickListener implements View.OnClickListener {

    final TextStylesFragment.TextStyleAdapter owner;
    final TextStylesFragment.TextStyleAdapter.TextStyleHolder viewHolder;

    StyleToggleClickListener(TextStylesFragment.TextStyleAdapter o, TextStylesFragment.TextStyleAdapter.TextStyleHolder h){
        owner = o;
        viewHolder = h;
    }

    @Override
    public void onClick(View view) {
        viewHolder.checkBox.toggle();
    }

}
