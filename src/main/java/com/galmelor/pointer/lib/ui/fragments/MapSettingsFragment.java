/*
 * Shows the map preferences declared in the pref_map XML resource.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.galmelor.pointer.edu.R;

public class MapSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        addPreferencesFromResource(R.xml.pref_map);
    }
}
