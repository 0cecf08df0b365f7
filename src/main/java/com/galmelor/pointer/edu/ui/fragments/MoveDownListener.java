/*
 * Moves a layer one step down the layers list: the layer at this row's position is swapped with
 * the next one, and the list is reloaded at the new position. For example, position 2 calls
 * setZOrder(2, 3) and then loadLayers(3).
 */
package com.galmelor.pointer.edu.ui.fragments;

import android.view.View;

import com.galmelor.pointer.lib.project.ProjectBase;

class MoveDownListener implements View.OnClickListener
{
	final LayersFragment.LayerAdapter	owner;
	final int			position;

	MoveDownListener(LayersFragment.LayerAdapter layerAdapter, int position)
	{
		this.owner = layerAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v)
	{
		// получаем текущий проект
		ProjectBase project = owner.layersFragment.getProject();
		// Without a project nothing is swapped or reloaded.
		if (null == project)
		{
			return;
		}
		// меняем соседние слои местами
		int currentZOrder = position;
		project.setZOrder(currentZOrder, currentZOrder + 1);
		owner.layersFragment.loadLayers(position + 1);
	}
}
