/*
 * Supplies the CREATOR that Android uses to rebuild UtmZone objects from a Parcel and to allocate
 * UtmZone arrays.
 */
package com.galmelor.pointer.lib.projections.utm;

import android.os.Parcel;
import android.os.Parcelable;

final class UtmZoneCreator implements Parcelable.Creator<UtmZone> {
    @Override
    public UtmZone createFromParcel(Parcel source) {
        return new UtmZone(source);
    }

    @Override
    public UtmZone[] newArray(int size) {
        return new UtmZone[size];
    }
}
