/*
 * Holds one link from a template text label to its value source. That source is a data-column
 * position, or a constant that takes precedence when non-null.
 */
package com.galmelor.pointer.lib.drawing.labels.template.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelDataColumnLink implements Parcelable {
	
	public  int attributeIndex;
	/**
	 * Starts at 0 unless set, so an unmatched label begins pointing at the first column.
	 */
	public int columnIndex;
	public String constantValue;

	public LabelDataColumnLink() {

	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.attributeIndex);
		dest.writeInt(this.columnIndex);
		dest.writeString(this.constantValue);
	}

	public LabelDataColumnLink(Parcel in) {
		// Reads fields in the same order writeToParcel writes them; changing either order alone
		// corrupts the values.
		this.attributeIndex = in.readInt();
		this.columnIndex = in.readInt();
		this.constantValue = in.readString();
	}


	public static final Parcelable.Creator<LabelDataColumnLink> CREATOR = new LabelDataColumnCreator();
}
