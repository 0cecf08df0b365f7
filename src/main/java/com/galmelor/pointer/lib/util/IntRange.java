package com.galmelor.pointer.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable value range with the value it maps to. Both bounds are inclusive and kept as strings
 * so they can be bound as query arguments. Fields are written and read in the order lower, upper,
 * value.
 */
public class IntRange implements Parcelable {

    public String lower;
    public String upper;
    public int value;

    IntRange(Parcel parcel) {
        lower = parcel.readString();
        upper = parcel.readString();
        value = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(lower);
        parcel.writeString(upper);
        parcel.writeInt(value);
    }

    public static final Creator<IntRange> CREATOR = new IntRangeCreator();
}
