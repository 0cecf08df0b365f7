/*
 * Reacts to a data-column choice in one adapter row's spinner. The chosen position becomes the
 * row's column, any constant value is dropped and its displayed text emptied, and the adapter then
 * tells its listener whether every row is assigned.
 */
package com.galmelor.pointer.lib.drawing.labels.template.adapter;

import android.view.View;
import android.widget.AdapterView;

class ColumnSelectionListener implements AdapterView.OnItemSelectedListener {
	final LabelDataColumnAdapter adapter;
	final LabelDataColumnLink link;
	final LabelDataColumnAdapter.ViewHolder holder;

	ColumnSelectionListener(LabelDataColumnAdapter owner, LabelDataColumnLink chosenLink, LabelDataColumnAdapter.ViewHolder viewHolder) {
		this.adapter = owner;
		this.link = chosenLink;
		this.holder = viewHolder;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		this.link.columnIndex = position;
		// A constant overrides the column in isComplete and getColumnNames, so it must be cleared
		// for the new column to take effect.
		this.link.constantValue = null;
		this.holder.valueView.setText("");
		adapter.notifyListener();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// -1 lies outside every column position, so isComplete treats the row as unassigned unless
		// it has a constant.
		this.link.columnIndex = -1;
	}
}
