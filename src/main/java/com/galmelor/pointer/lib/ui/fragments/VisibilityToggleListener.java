/*
 * Check-box listener for a text style row. It stores the style's visibility for the fragment's
 * layer in the adapter's project, then signals loader 0 that its content changed so the style list
 * can reload.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.support.v4.content.Loader;
import android.widget.CompoundButton;

import com.galmelor.pointer.lib.label.text.LabelStyle;

class VisibilityToggleListener implements
            CompoundButton.OnCheckedChangeListener {
        final TextStylesFragment.TextStyleAdapter owner;
        final LabelStyle layerItem;

        VisibilityToggleListener(TextStylesFragment.TextStyleAdapter ad, LabelStyle i) {
            owner = ad;
            layerItem = i;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            owner.project.setStyleVisibility(owner.fragment.layerId, layerItem.getId(), isChecked);
            Loader<?> loader = owner.fragment.getLoaderManager().getLoader(0);
            // getLoader returns null if loader 0 was never initialised. In that case only the
            // project is updated.
            if (loader != null) {
                loader.onContentChanged();
            }
        }
    }
