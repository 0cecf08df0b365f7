/*
 * Rebuilds IdName objects from a Parcel for IdName.CREATOR and allocates IdName arrays of the
 * requested size.
 */
package com.galmelor.pointer.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

final class IdNameCreator implements Parcelable.Creator<IdName> {
    @Override
    public IdName createFromParcel(Parcel parcel) {
        return new IdName(parcel);
    }

    @Override
    public IdName[] newArray(int i) {
        return new IdName[i];
    }
}
