/*
 * Handles the confirm button of the constant-value dialog. It stores the typed text as the row's
 * constant, or clears it when empty, shows the same text in the row, then notifies the adapter.
 */
package com.galmelor.pointer.lib.drawing.labels.template.adapter;

import android.content.DialogInterface;
import android.widget.EditText;

class ColumnValueListener implements DialogInterface.OnClickListener {
	final ValueClickListener owner;
	final EditText input;

	ColumnValueListener(ValueClickListener owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String result = input.getText().toString();
		// Empty input stores null rather than "", so the row falls back to its selected column.
		if (!result.equals("")) {
			owner.link.constantValue = result;
			owner.holder.valueView.setText(result);
		} else {
			owner.link.constantValue = null;
			owner.holder.valueView.setText("");
		}
		owner.adapter.notifyListener();
	}
}
