/*
 * A fixed legend row that LegendLoadTask builds from one row of a descriptions table. It returns
 * the label and color it was constructed with.
 */
package com.galmelor.pointer.lib.ui.fragments;

class CursorLegendItem implements app.query.model.LegendItem {
    final String label;
    final int colorValue;
    final MapLegendFragment.LegendLoadTask owner;

    CursorLegendItem(MapLegendFragment.LegendLoadTask owner, final String label, final int colorValue) {
        this.owner = owner;
        this.label = label;
        this.colorValue = colorValue;
    }

    @Override
    public String getDescription() {
        return label;
    }

    @Override
    public int getColor() {
        return colorValue;
    }
}
