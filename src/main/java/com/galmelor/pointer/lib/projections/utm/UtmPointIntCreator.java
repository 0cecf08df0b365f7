/*
 * Supplies the CREATOR used by Android's Parcel machinery to rebuild UtmPointInt objects and to
 * allocate UtmPointInt arrays.
 */
package com.galmelor.pointer.lib.projections.utm;

import android.os.Parcel;
import android.os.Parcelable;

final class UtmPointIntCreator implements Parcelable.Creator<UtmPointInt> {
    @Override
    public UtmPointInt createFromParcel(Parcel source) {
        return new UtmPointInt(source);
    }

    @Override
    public UtmPointInt[] newArray(int size) {
        return new UtmPointInt[size];
    }
};
