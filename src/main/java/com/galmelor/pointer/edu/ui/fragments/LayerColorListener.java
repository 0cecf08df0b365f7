/*
 * Opens a ColorPickerFragment for a layer in the layer properties container when clicked. The
 * colour fixed at construction is passed under the color key, together with the colour key
 * "base_color", and the activity title is changed to name the layer before the picker replaces the
 * current fragment.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.layers.LayerSettings;
import com.galmelor.pointer.lib.ui.fragments.ColorPickerFragment;

class LayerColorListener implements View.OnClickListener
{
	final LayerPropertiesFragment.LoadLayerTask		owner;
	final int				color;
	final FragmentActivity	activity;
	final LayerSettings		layer;

	LayerColorListener(LayerPropertiesFragment.LoadLayerTask loadLayerTask, int color, FragmentActivity activity, LayerSettings layer)
	{
		this.owner = loadLayerTask;
		this.color = color;
		this.activity = activity;
		this.layer = layer;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		final Fragment colorPicker = new ColorPickerFragment();
		final Bundle args = new Bundle(1);
		args.putInt("com.galmelor.pointer.color", color);
		args.putString("com.galmelor.pointer.color_key", "base_color");
		// The title is set on the activity before the transaction, and nothing in this listener
		// restores the previous title afterwards.
		activity.setTitle(activity.getString(R.string.title_change_color_for_layer, layer.getName()));
		colorPicker.setArguments(args);
		// Putting the transaction on the back stack lets Back remove the picker and restore the
		// fragment it replaced.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.layer_properties_container, colorPicker, "ColorPickerFragment").addToBackStack(null)
			.commit();
	}
}
