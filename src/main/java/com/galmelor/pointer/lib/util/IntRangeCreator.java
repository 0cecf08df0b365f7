/*
 * Parcelable creator that rebuilds IntRange objects through IntRange's Parcel constructor and
 * allocates IntRange arrays of the requested size.
 */
package com.galmelor.pointer.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

final class IntRangeCreator implements Parcelable.Creator<IntRange> {
    @Override
    public IntRange createFromParcel(Parcel parcel) {
        return new IntRange(parcel);
    }

    @Override
    public IntRange[] newArray(int i) {
        return new IntRange[i];
    }
}
