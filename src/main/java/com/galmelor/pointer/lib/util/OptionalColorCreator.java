/*
 * Creator behind OptionalColor.CREATOR that rebuilds instances through the package-private Parcel
 * constructor and allocates OptionalColor arrays of the requested size.
 */
package com.galmelor.pointer.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

final class OptionalColorCreator implements Parcelable.Creator<OptionalColor> {
    @Override
    public OptionalColor createFromParcel(Parcel parcel) {
        return new OptionalColor(parcel);
    }

    @Override
    public OptionalColor[] newArray(int i) {
        return new OptionalColor[i];
    }
}
