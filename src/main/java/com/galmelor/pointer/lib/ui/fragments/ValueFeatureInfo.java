/*
 * Feature row showing a bare value with an empty label. The value is both the details text and the
 * tag, and the row is enabled and plain text.
 */
package com.galmelor.pointer.lib.ui.fragments;

class ValueFeatureInfo implements SelectedFeaturesFragment.FeatureInfo {
    ValueFeatureInfo(SelectedFeaturesFragment.LoadFeatureInfoTask ownerTask, String value) {
        owner = ownerTask;
        this.value = value;
    }

    public String getDetails() {
        return value;
    }

    public String getTag() {
        return value;
    }

    public String getLabel() {
        return "";
    }

    public boolean isHtml() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    final SelectedFeaturesFragment.LoadFeatureInfoTask owner;
    final String value;
}
