/*
 * Name/value pair for one feature attribute, built by the feature-info loading task; both getters
 * return the stored strings as given, and the task reference is only held.
 */
package com.galmelor.pointer.lib.ui.fragments;

import app.query.NamedValue;

class FeatureAttribute implements NamedValue {
    final FeatureInfoFragment.LoadFeatureTask owner;
    final String value;
    final String name;


    FeatureAttribute(FeatureInfoFragment.LoadFeatureTask outer, String value1, String name1){
        owner = outer;
        value = value1;
        name = name1;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

}
