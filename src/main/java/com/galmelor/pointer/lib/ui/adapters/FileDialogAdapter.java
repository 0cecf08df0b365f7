/*
 * Lists an array of files, sorted once with directories first and then by path. Each row shows
 * only the file's name, through a view holder cached in the row view's tag.
 */
package com.galmelor.pointer.lib.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;

import java.io.File;

public class FileDialogAdapter extends ArrayAdapter<File> {
public FileDialogAdapter(Context context, File[] items) {
	super(context, R.layout.file_dialog_item, items);
	// The sort happens only at construction, so items added later keep insertion order.
	sort(new FileComparator(this));	
}

private class FileDialogViewHolder {
	TextView nameView;	
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	File file = getItem(position);
	FileDialogViewHolder viewHolder;
	View view;
	// A new row is inflated only when there is no recycled view. Otherwise the holder stored in
	// its tag is reused, which avoids repeated findViewById calls.
	if (convertView == null) {
		viewHolder = new FileDialogViewHolder();
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.file_dialog_item, parent, false);
		viewHolder.nameView = (TextView) view.findViewById(R.id.textViewFileDialogListItem);
		view.setTag(viewHolder);
	} else {
		view = convertView;
		viewHolder = (FileDialogViewHolder) view.getTag();
	}
	// getName shows just the last path segment, not the full path.
	viewHolder.nameView.setText(file.getName());
	return view;
}
}
