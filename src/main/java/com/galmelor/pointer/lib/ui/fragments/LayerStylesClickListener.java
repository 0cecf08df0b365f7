/*
 * Click handler that opens TextStylesFragment for the current layer inside the layer properties
 * container. It passes the layer id as an argument and retitles the activity with the layer name
 * from the LabelTypeLoader. The swap goes on the back stack, so Back returns to the properties
 * view.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galmelor.pointer.edu.R;

class LayerStylesClickListener implements View.OnClickListener {
    LayerStylesClickListener(BaseLayerPropertiesFragment.LabelTypeLoader layerInfo, BaseLayerPropertiesFragment ownerFragment, FragmentActivity activity) {
        this.layerInfo = layerInfo;
        fragment = ownerFragment;
        this.activity = activity;
    }

    public void onClick(View view) {
        final Fragment styles = new TextStylesFragment();
        final Bundle args = new Bundle(1);
        args.putInt("com.galmelor.pointer.layer_id", fragment.layerId);
        FragmentActivity fragmentactivity = activity;
        fragmentactivity.setTitle(fragmentactivity.getString(R.string.title_change_styles_visibility_for_layer, new Object[] {layerInfo.layerName}));
        styles.setArguments(args);
        // replace removes whatever fragment occupies the container; addToBackStack lets Back
        // restore it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.layer_properties_container, styles, "TextStylesFragment")
                .addToBackStack(null)
                .commit();
    }

    final BaseLayerPropertiesFragment.LabelTypeLoader layerInfo;
    final BaseLayerPropertiesFragment fragment;
    final FragmentActivity activity;
}
