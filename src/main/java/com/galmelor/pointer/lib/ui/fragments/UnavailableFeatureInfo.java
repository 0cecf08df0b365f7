/*
 * Disabled feature row labeled "N/A:" with "N/A" details, no tag and plain text. Unlike
 * EmptyFeatureInfo its label is not empty, and it reads nothing from its task.
 */
package com.galmelor.pointer.lib.ui.fragments;

class UnavailableFeatureInfo implements SelectedFeaturesFragment.FeatureInfo {
    UnavailableFeatureInfo(SelectedFeaturesFragment.LoadFeatureInfoTask ownerTask) {
        owner = ownerTask;
    }

    public String getLabel() {
        return "N/A:";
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
