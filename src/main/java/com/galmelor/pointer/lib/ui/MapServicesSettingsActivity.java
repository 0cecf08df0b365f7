/*
 * Preference screen for map services. onCreate turns on the action bar's up button and puts a
 * GeneralPreferenceFragment, filled from the pref_map_services XML, into the content view; no
 * headers are built. The activity is multi-pane only on extra-large screens, and only
 * PreferenceFragment and GeneralPreferenceFragment may be loaded by class name.
 */
package com.galmelor.pointer.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.galmelor.pointer.edu.R;

import java.util.List;

/**
 * Settings screen for the map services, shown as a single preference fragment.
 */
public class MapServicesSettingsActivity extends AppCompatPreferenceActivity {

    private static boolean isXLargeScreen(Context context) {
        // Masks out the screen size bits of the layout; since the size constants rise from small
        // to xlarge, the comparison is true only for the xlarge class.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Sets a preference's summary to its new value.
     */
    private static Preference.OnPreferenceChangeListener sPreferenceChangeListener = new PreferenceSummaryListener();

    /**
     * Sets up the action bar, if there is one.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeScreen(this);
    }

    /**
     * No headers are loaded; the settings are shown in a single fragment.
     */
    @Override
    @TargetApi(11)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up is first offered to the superclass; only if it is not handled there does the
            // activity navigate to its parent, and the event counts as consumed either way.
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    @TargetApi(11)
    protected boolean isValidFragment(String fragmentName) {
        // Fragment class names arriving from outside are checked here, and any other name is
        // refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        // Replacing android.R.id.content shows the fragment as the whole screen, so no
        // setContentView call is needed.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(11)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_map_services);

            setHasOptionsMenu(true);
        }

    }
}
