/*
 * Result of the feature-info loading task as two arrays: attribute rows from getRows and
 * ObjectType entries from getRelated. Each getter returns the stored array reference itself, so
 * callers and this object share the same arrays.
 */
package com.galmelor.pointer.lib.ui.fragments;

import app.query.NamedValue;
import com.galmelor.pointer.lib.cache.provider.ObjectType;

class FeatureInfoSourceArrays implements FeatureInfoFragment.FeatureInfoResult {

    final FeatureInfoFragment.LoadFeatureTask owner;
    final NamedValue[] features;
    final ObjectType[] attributeTypes;


    FeatureInfoSourceArrays(FeatureInfoFragment.LoadFeatureTask task,
                            NamedValue[] features1,
                            ObjectType[] types){
        owner = task;
        features = features1;
        attributeTypes = types;
    }

    @Override
    public NamedValue[] getRows() {
        return features;
    }

    @Override
    public ObjectType[] getRelated() {
        return attributeTypes;
    }
}
