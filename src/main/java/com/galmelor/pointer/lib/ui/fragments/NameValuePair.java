/*
 * NamedValue holding a name and a value. The constructor takes the value first and the name
 * second, so callers pass (fragment, value, name).
 */
package com.galmelor.pointer.lib.ui.fragments;

import app.query.NamedValue;

class NameValuePair implements NamedValue {
    NameValuePair(DisplayDataFragment ownerFragment, String s, String s2) {
        fragment = ownerFragment;
        value = s;
        name = s2;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    final DisplayDataFragment fragment;
    final String value;
    final String name;
}
