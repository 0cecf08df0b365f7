/*
 * Shows NamedValue pairs as two-column rows. A null name is replaced by an error string resource.
 * A non-null value is rendered as HTML, with HtmlTagHandler handling tags that Html does not know.
 * A null value shows as empty text.
 */
package com.galmelor.pointer.lib.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.ui.html.HtmlTagHandler;

import app.query.NamedValue;

public class TableRowAdapter extends ArrayAdapter<NamedValue> {
public TableRowAdapter(Context context, NamedValue[] data) {
	super(context, R.layout.layout_table_row_data, data);
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	NamedValue namedValue = getItem(position);
	TableRowViewHolder viewHolder;
	View view;
	if (convertView == null) {
		view = LayoutInflater.from(getContext()).inflate(R.layout.layout_table_row_data, parent, false);
		viewHolder = new TableRowViewHolder();
		viewHolder.nameView = (TextView) view.findViewById(R.id.textViewTableRowColumnName);
		viewHolder.valueView = (TextView) view.findViewById(R.id.textViewTableRowColumnValue);
		view.setTag(viewHolder);
	} else {
		viewHolder = (TableRowViewHolder) convertView.getTag();
		view = convertView;
	}
	// A null item leaves a recycled row's previous texts in place.
	if (namedValue != null) {
		String name = namedValue.getName();
		if (name == null) {
			name = getContext().getString(R.string.error_feature_info);
		}
		viewHolder.nameView.setText(name);
		String value = namedValue.getValue();
		
		// The null ImageGetter means img tags get no app-supplied drawables.
		viewHolder.valueView.setText(value == null ? "" : Html.fromHtml(value, null, new HtmlTagHandler()));
	}
	return view;
}

private class TableRowViewHolder {
	TextView nameView;
	TextView valueView;
}
}
