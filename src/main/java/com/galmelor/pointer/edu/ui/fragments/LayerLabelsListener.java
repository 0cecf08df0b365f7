/*
 * Handles the label checkbox of the layer properties screen: each change is logged and the checked
 * state is passed to ProjectBase.setVisible for the layer whose id the fragment holds at that
 * moment.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.util.Log;
import android.widget.CompoundButton;

import com.galmelor.pointer.lib.project.ProjectBase;

class LayerLabelsListener implements CompoundButton.OnCheckedChangeListener
{
	final LayerPropertiesFragment.LoadLayerTask		owner;
	final ProjectBase		project;
	final LayerPropertiesFragment	fragment;

	LayerLabelsListener(LayerPropertiesFragment.LoadLayerTask loadLayerTask, ProjectBase project, LayerPropertiesFragment fragment)
	{
		this.owner = loadLayerTask;
		this.project = project;
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		Log.v("LayerPropertiesFragment", "draw labels: " + isChecked);
		// layerId is read from the fragment on every change rather than stored here, so it follows
		// any later change of the shown layer.
		project.setVisible(fragment.layerId, isChecked);
	}
}
