/*
 * Feature row holding a label/value pair: the label is both the label and the tag, and the value
 * is the details text. isHtml returns the highlighted flag, and the row is always enabled.
 */
package com.galmelor.pointer.lib.ui.fragments;

class LabeledFeatureInfo implements SelectedFeaturesFragment.FeatureInfo {
    LabeledFeatureInfo(SelectedFeaturesFragment.LoadFeatureInfoTask ownerTask, String label, String value, boolean highlighted) {
        owner = ownerTask;
        this.label = label;
        this.value = value;
        this.highlighted = highlighted;
    }

    public String getDetails() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHtml() {
        return highlighted;
    }

    public String getTag() {
        return label;
    }

    public boolean isEnabled() {
        return true;
    }

    final SelectedFeaturesFragment.LoadFeatureInfoTask owner;
    final String label;
    final String value;
    final boolean highlighted;
}
