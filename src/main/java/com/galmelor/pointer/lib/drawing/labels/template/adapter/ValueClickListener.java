/*
 * Opens a text-entry dialog when a row's change button is tapped. The dialog is prefilled with the
 * row's current constant and titled with the row's name. Its confirm button is handled by
 * ColumnValueListener, which writes the result back into the same link and view holder.
 */
package com.galmelor.pointer.lib.drawing.labels.template.adapter;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.galmelor.pointer.edu.R;

class ValueClickListener implements View.OnClickListener {
	final LabelDataColumnAdapter adapter;
	final LabelDataColumnLink link;
	final LabelDataColumnAdapter.ViewHolder holder;

	ValueClickListener(LabelDataColumnAdapter owner, LabelDataColumnLink chosenLink, LabelDataColumnAdapter.ViewHolder viewHolder) {
		this.adapter = owner;
		this.link = chosenLink;
		this.holder = viewHolder;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(adapter.getContext());
		final EditText editTextValue = new EditText(adapter.getContext());
		editTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
		// With no constant the box starts empty, so confirming without typing keeps the constant
		// null.
		if (this.link.constantValue != null) {
			editTextValue.setText(this.link.constantValue);
		}
		String dialogHeader = adapter.getContext().getString(R.string.change_default_value, this.holder.nameView.getText().toString());
		// A row with an empty name replaces the formatted title with a generic prompt.
		if ("".equals(this.holder.nameView.getText().toString())) {
			dialogHeader = adapter.getContext().getString(R.string.specify_constant_value);
		}
		// Only a positive button is set, so closing the dialog any other way leaves the link
		// unchanged.
		alert.setView(editTextValue)
				.setPositiveButton(R.string.done, new ColumnValueListener(this, editTextValue))
				.setTitle(dialogHeader).show();
	}
}
