/*
 * Opens the label-generation screen for one layer when clicked. It builds a GenerateLabelsFragment
 * whose arguments carry a title naming the layer and the fragment's current layerId, then swaps it
 * into the layer properties container. The layer id is read from the fragment at click time, not
 * captured at construction, so it follows whatever layerId holds when the user taps.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.layers.LayerSettings;
import com.galmelor.pointer.lib.ui.fragments.GenerateLabelsFragment;

class GenerateLabelsListener implements View.OnClickListener
{
	final LayerPropertiesFragment.LoadLayerTask		owner;
	final FragmentActivity	activity;
	final LayerSettings		layer;
	final LayerPropertiesFragment	fragment;

	GenerateLabelsListener(LayerPropertiesFragment.LoadLayerTask loadLayerTask, FragmentActivity activity, LayerSettings layer, LayerPropertiesFragment fragment)
	{
		this.owner = loadLayerTask;
		this.activity = activity;
		this.layer = layer;
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// задаём параметры генерации меток
		Fragment labelsGenerator = new GenerateLabelsFragment();
		// The capacity of 2 matches the two arguments put below; the receiving fragment has to
		// look them up under these exact keys.
		Bundle args = new Bundle(2);
		args.putString("com.galmelor.pointer.title", activity.getString(R.string.generate_labels_for_layer, layer.getName()));
		args.putInt("com.galmelor.pointer.layer_id", fragment.layerId);
		labelsGenerator.setArguments(args);
		// The transaction is added to the back stack, so Back removes the generator and brings
		// back the fragment it replaced in the container.
		activity
			.getSupportFragmentManager()
			.beginTransaction()
			.addToBackStack(null)
			.replace(R.id.layer_properties_container, labelsGenerator,
				"GenerateLabelsFragment").commit();
	}
}
