/*
 * Feature row shown disabled, with an empty label, "N/A" details, no tag and plain text; it
 * returns the same values as EmptyFeatureInfo and reads nothing from its task.
 */
package com.galmelor.pointer.lib.ui.fragments;

class NullFeatureInfo implements SelectedFeaturesFragment.FeatureInfo {
    NullFeatureInfo(SelectedFeaturesFragment.LoadFeatureInfoTask ownerTask) {
        owner = ownerTask;
    }

    public String getDetails() {
        return "N/A";
    }

    public String getLabel() {
        return "";
    }

    public boolean isHtml() {
        return false;
    }

    public String getTag() {
        return null;
    }

    public boolean isEnabled() {
        return false;
    }

    final SelectedFeaturesFragment.LoadFeatureInfoTask owner;
}
