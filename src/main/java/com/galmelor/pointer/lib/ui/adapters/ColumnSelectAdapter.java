/*
 * Builds one list row per ColumnSource, each backed by a DatabaseColumnLink. Its sourceColumn is
 * the source's index, and its targetColumn is an index into that source's column names. The
 * constructor pre-selects a target by name matching. getView binds a spinner per row whose
 * listener writes the user's choice back into the link. getLinks and getSelectedColumnNames read
 * the results, and saveState and restoreState round-trip the links through a Bundle under one
 * fixed key.
 */
package com.galmelor.pointer.lib.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.android.adapters.database.ColumnSource;
import com.galmelor.pointer.lib.android.adapters.database.DatabaseColumnLink;

import java.util.ArrayList;

public class ColumnSelectAdapter extends ArrayAdapter<DatabaseColumnLink> {
private final ColumnSource[] databases;
/**
 * Entry i holds the column names of databases[i], in parallel with item i.
 */
private final ArrayList<ArrayAdapter<String>> spinnerAdapters;

public ColumnSelectAdapter(Context context, ColumnSource[] databases) {
	super(context, R.layout.layout_select_column_item);
	this.databases = databases;
	spinnerAdapters = new ArrayList<>(this.databases.length);
	for (int i = 0; i < this.databases.length; i++) {
		DatabaseColumnLink columnLink = new DatabaseColumnLink();
		// sourceColumn ties this row to databases[i] and to spinnerAdapters entry i.
		columnLink.sourceColumn = i;
		add(columnLink);

		String[] columnNames = databases[i].getColumnNames();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, columnNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAdapters.add(adapter);
		
		// Prefer an exact match on the table name, else fall back to a case-insensitive name match
		ColumnSource columnSource = databases[i];
		// If neither loop matches, targetColumn is left as it is. For example, with columns
		// {"id","road","Road"}, table name "Road" picks 2. With a null table name and name "ROAD",
		// the second loop picks 1, the first case-insensitive hit.
		boolean found = false;
		// Only the table name is null-checked; getName is dereferenced unchecked in the fallback
		// loop.
		if (columnSource.getTableName() != null) for (int j = 0; j < columnNames.length; ++j) {
			if (columnSource.getTableName().equals(columnNames[j])) {
				columnLink.targetColumn = j;
				found = true;
				break;
			}
		}
		if (!found) for (int j = 0; j < columnNames.length; ++j) {
			if (columnSource.getName().equalsIgnoreCase(columnNames[j])) {
				columnLink.targetColumn = j;
				break;
			}
		}
	}
}

public DatabaseColumnLink[] getLinks() {
	// The array holds the adapter's own link objects, in row order.
	DatabaseColumnLink[] links = new DatabaseColumnLink[getCount()];
	for (int i = 0; i < links.length; ++i) {
		links[i] = getItem(i);
	}
	return links;
}

public void saveState(Bundle bundle) {
	bundle.putParcelableArray("SelectColumnsAdapter.links", getLinks());
}

private class ColumnViewHolder {
	TextView nameView;
	Spinner lookupSpinner;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	DatabaseColumnLink columnLink = getItem(position);
	View view;
	ColumnViewHolder viewHolder;
	if (columnLink != null) {
		if (convertView == null) {
			viewHolder = new ColumnViewHolder();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_select_column_item, parent, false);
			viewHolder.nameView= (TextView) view.findViewById(R.id.textViewSelectColumnName);
			viewHolder.lookupSpinner = (Spinner) view.findViewById(R.id.spinnerSelectColumnLookup);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ColumnViewHolder) convertView.getTag();
		}
		viewHolder.nameView.setText(databases[columnLink.sourceColumn].getName());
		// The adapter must be set before setSelection so that the index refers to this source's
		// columns.
		viewHolder.lookupSpinner.setAdapter(spinnerAdapters.get(columnLink.sourceColumn));
		viewHolder.lookupSpinner.setSelection(columnLink.targetColumn, false);
		// A fresh listener is attached on every bind because a recycled view may previously have
		// shown a different row's link.
		viewHolder.lookupSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, columnLink));
	} else {
		view = convertView;
	}
	return view;
}

public String[] getSelectedColumnNames() {
	String[] selectedNames = new String[getCount()];
	for (int j = 0; j < selectedNames.length; ++j) {
		DatabaseColumnLink link = getItem(j);
		// Indexing spinnerAdapters by j relies on item j having sourceColumn j, as the constructor
		// sets up.
		selectedNames[j] = spinnerAdapters.get(j).getItem(link.targetColumn);	
	}
	return selectedNames;
}

public void restoreState(Bundle bundle) {
	Parcelable[] links = bundle.getParcelableArray("SelectColumnsAdapter.links");
	if (links != null) {
		// Links are restored by position into the existing items, so the bundle has to come from
		// an adapter built over the same sources.
		for (int i = 0; i < links.length; ++i) {
			getItem(i).copyFrom((DatabaseColumnLink) links[i]);
		}
	}
	// Triggers a rebind so the spinners show the restored selections.
	notifyDataSetChanged();
}
}
