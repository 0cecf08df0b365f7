/*
 * Handles the visibility checkbox of a row in the layers list. It sets the layer object's visible
 * flag first and then, if the owning LayersFragment currently has a project, passes the same state
 * for that layer id to setColumnNullable.
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.widget.CompoundButton;

import app.schema.TableSchema;
import com.galmelor.pointer.lib.layers.LayerSettings;

class LayersVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
	final LayersFragment.LayerAdapter	owner;
	final LayerSettings		layer;

	LayersVisibilityListener(LayersFragment.LayerAdapter layerAdapter, LayerSettings layer)
	{
		this.owner = layerAdapter;
		this.layer = layer;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		layer.setVisible(isChecked);
		TableSchema project = owner.layersFragment.getProject();
		// With no project loaded, the project call is skipped and only the layer object is
		// updated.
		if (null != project)
		{
			project.setColumnNullable(layer.getLayerId(), isChecked);
		}
	}
}
