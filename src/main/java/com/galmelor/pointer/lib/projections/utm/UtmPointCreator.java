/*
 * Supplies the CREATOR that Android's Parcel machinery uses to rebuild UtmPoint objects and to
 * allocate typed UtmPoint arrays.
 */
package com.galmelor.pointer.lib.projections.utm;

import android.os.Parcel;
import android.os.Parcelable;

final class UtmPointCreator implements Parcelable.Creator<UtmPoint> {
    @Override
    public UtmPoint createFromParcel(Parcel source) {
        return new UtmPoint(source);
    }

    @Override
    public UtmPoint[] newArray(int size) {
        return new UtmPoint[size];
    }
}
