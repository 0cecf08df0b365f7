/*
 * Writes a spinner's chosen position back into the DatabaseColumnLink it was created for.
 * ColumnSelectAdapter later reads that link.
 */
package com.galmelor.pointer.lib.ui.adapters;

import android.view.View;
import android.widget.AdapterView;

import com.galmelor.pointer.lib.android.adapters.database.DatabaseColumnLink;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
final ColumnSelectAdapter adapter;
final DatabaseColumnLink link;

	SpinnerSelectionListener(ColumnSelectAdapter adapter, DatabaseColumnLink link)
	{
		this.adapter = adapter;
		this.link = link;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		link.targetColumn = position;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// -1 marks that no column is chosen for this link.
		link.targetColumn = -1;
	}
}
