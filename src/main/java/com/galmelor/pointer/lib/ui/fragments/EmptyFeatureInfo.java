/*
 * Placeholder feature row with an empty label, "N/A" details, no tag, plain text and a disabled
 * state; it keeps its creating LoadFeatureInfoTask but reads nothing from it.
 */
package com.galmelor.pointer.lib.ui.fragments;

class EmptyFeatureInfo implements SelectedFeaturesFragment.FeatureInfo {
    EmptyFeatureInfo(SelectedFeaturesFragment.LoadFeatureInfoTask ownerTask) {
        owner = ownerTask;
    }

    public String getLabel() {
        return "";
    }

    public String getDetails() {
        return "N/A";
    }

    public String getTag() {
        return null;
    }

    public boolean isHtml() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    final SelectedFeaturesFragment.LoadFeatureInfoTask owner;
}
