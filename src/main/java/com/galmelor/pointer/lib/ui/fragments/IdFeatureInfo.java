/*
 * Feature row whose label is the selected feature's numeric id, read through the owning task each
 * time getLabel runs, with empty details, no tag, plain text and an enabled state.
 */
package com.galmelor.pointer.lib.ui.fragments;

class IdFeatureInfo implements SelectedFeaturesFragment.FeatureInfo {
    IdFeatureInfo(SelectedFeaturesFragment.LoadFeatureInfoTask ownerTask) {
        owner = ownerTask;
    }

    public String getLabel() {
        return Integer.toString(owner.feature.getFeature().getId());
    }

    public String getDetails() {
        return "";
    }

    public boolean isHtml() {
        return false;
    }

    public String getTag() {
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    final SelectedFeaturesFragment.LoadFeatureInfoTask owner;
}
