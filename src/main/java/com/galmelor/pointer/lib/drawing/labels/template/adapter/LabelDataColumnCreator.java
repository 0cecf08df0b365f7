/*
 * Unmarshals LabelDataColumnLink instances from a Parcel through the link's Parcel constructor and
 * allocates typed arrays for the Parcelable machinery.
 */
package com.galmelor.pointer.lib.drawing.labels.template.adapter;

import android.os.Parcel;
import android.os.Parcelable;

final class LabelDataColumnCreator implements Parcelable.Creator<LabelDataColumnLink> {
	@Override
	public LabelDataColumnLink createFromParcel(Parcel source) {
		return new LabelDataColumnLink(source);
	}

	@Override
	public LabelDataColumnLink[] newArray(int size) {
		return new LabelDataColumnLink[size];
	}
}
