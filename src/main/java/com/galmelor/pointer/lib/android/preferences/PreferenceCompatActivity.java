/*
 * Preference activity that puts each layout passed to setContentView inside a wrapper with a
 * toolbar, titled with the activity title, whose navigation button finishes the activity.
 */
package com.galmelor.pointer.lib.android.preferences;

import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmelor.pointer.edu.R;

/**
 * A class to use material design toolbar in settings activities.
 */
public class PreferenceCompatActivity extends PreferenceActivity {

    private Toolbar toolbar;

    @Override
    public void setContentView(final int id) {

        final LayoutInflater inflater = LayoutInflater.from(this);
        // A throwaway LinearLayout is given as parent with attachToRoot false, so the wrapper's
        // root layout parameters are resolved without attaching it anywhere.
        final ViewGroup wrapper =
                (ViewGroup) inflater.inflate(R.layout.activity_settings_layout_wrapper, (ViewGroup) new LinearLayout(this), false);
        toolbar = (Toolbar) wrapper.findViewById(R.id.toolbarSettingsActivityWrapper);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        toolbar.setTitle(getTitle());
        // The requested layout goes into the wrapper's container frame, and the wrapper then
        // becomes the window content.
        inflater.inflate(id, (ViewGroup) wrapper.findViewById(R.id.frameSettingsActivityWrapperContainer), true);

        getWindow().setContentView(wrapper);
    }
}
