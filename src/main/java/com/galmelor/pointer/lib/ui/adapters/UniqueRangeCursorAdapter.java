/*
 * Shows each cursor row as a color swatch plus a text label. newView inflates the row layout and
 * caches its views in a holder, and bindView fills them from the current cursor position.
 */
package com.galmelor.pointer.lib.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;

public class UniqueRangeCursorAdapter extends CursorAdapter {

private class UniqueRangeViewHolder {
	TextView textView;
	ImageView colorView;
}

public UniqueRangeCursorAdapter(Context context, Cursor cursor) {
	// The true flag asks CursorAdapter to requery automatically when the cursor's content changes.
	super(context, cursor, true);
}

@Override
public void bindView(View view, Context context, Cursor cursor) {
	UniqueRangeViewHolder viewHolder = (UniqueRangeViewHolder) view.getTag();
	// Column 2 is read as an int color for the swatch background, so the query must put the color
	// at that position.
	viewHolder.colorView.setBackgroundColor(cursor.getInt(2));
	// Column 1 supplies the label text.
	String lowerLimit =cursor.getString(1);
	viewHolder.textView.setText(lowerLimit);
}

@Override
public View newView(Context context, Cursor cursor, ViewGroup parent) {
	final LayoutInflater inflater = LayoutInflater.from(context);
	View view = inflater.inflate(R.layout.layout_spatial_query_unique_range_item , parent,false);
	UniqueRangeViewHolder viewHolder = new UniqueRangeViewHolder();
	viewHolder.textView = (TextView) view.findViewById(R.id.textViewSpatialQueryUniqueRangeItemText);
	viewHolder.colorView = (ImageView) view.findViewById(R.id.imageViewSpatialQueryUniqueRangeItemColor);
	view.setTag(viewHolder);
	return view;
}

}
