/*
 * Hosts the layer properties screen by placing a LayerPropertiesFragment in
 * layer_properties_container, with the launching intent's extras passed on as the fragment's
 * arguments.
 */
package com.galmelor.pointer.edu.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.edu.ui.fragments.LayerPropertiesFragment;
import com.galmelor.pointer.lib.ui.BaseLayerPropertiesActivity;

public class LayerPropertiesActivity extends BaseLayerPropertiesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // replacing it would discard its restored state.
        if (savedInstanceState == null) {
            Fragment layerPropertiesFragment = new LayerPropertiesFragment();
            Bundle args = getIntent().getExtras();
            layerPropertiesFragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layer_properties_container, layerPropertiesFragment, "LayerPropertiesFragment")
                    .commit();
        }
    }
}
