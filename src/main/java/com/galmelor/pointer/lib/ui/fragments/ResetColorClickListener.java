/*
 * Resets one legend row to its own color: the row's queryColors entry is marked enabled, or an
 * enabled entry is created. The adapter then redraws, so the swatch shows the item color and the
 * button is hidden.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.view.View;

import com.galmelor.pointer.lib.util.OptionalColor;

class ResetColorClickListener implements View.OnClickListener {
    final MapLegendFragment.LegendAdapter adapter;
    final int position;

    ResetColorClickListener(MapLegendFragment.LegendAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        OptionalColor value = adapter.fragment.queryColors.get(position);
        if (value == null) {
            adapter.fragment.queryColors.put(position, new OptionalColor(0, true));
        } else {
            // The entry is changed in place, so the override color stays stored but no longer
            // applies.
            value.enabled = true;
        }
        adapter.notifyDataSetChanged();
    }
}
