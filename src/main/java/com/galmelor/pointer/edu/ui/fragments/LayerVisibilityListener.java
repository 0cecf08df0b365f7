/*
 * Forwards each change of a checkbox to ProjectBase.setColumnNullable, together with the id of the
 * layer given at construction.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.widget.CompoundButton;

import com.galmelor.pointer.lib.layers.LayerSettings;
import com.galmelor.pointer.lib.project.ProjectBase;

class LayerVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
	final LayerPropertiesFragment.LoadLayerTask	owner;
	final ProjectBase	project;
	final LayerSettings	layer;

	LayerVisibilityListener(LayerPropertiesFragment.LoadLayerTask loadLayerTask, ProjectBase project, LayerSettings layer)
	{
		this.owner = loadLayerTask;
		this.project = project;
		this.layer = layer;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The project is used without a null check, so the listener must be built with a non-null
		// project.
		project.setColumnNullable(layer.getLayerId(), isChecked);
	}
}
