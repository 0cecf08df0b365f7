/*
 * Integer-valued counterpart of UtmPoint, filled by UtmProjection.toUtmPointInt, with the same
 * Parcel layout except that northing and easting are written as ints.
 */
package com.galmelor.pointer.lib.projections.utm;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

public class UtmPointInt implements Parcelable {

    public UtmZone zone;
    public int north;
    public int east;

    public UtmPointInt() {}
    

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // Unlike UtmPoint, a missing zone prints as the text null instead of throwing.
        String zoneString = zone == null ? "null" : zone.toString();
        return String.format("Zone %s N: %d E: %d", zoneString, north, east);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(zone, flags);
        dest.writeInt(north);
        dest.writeInt(east);
    }

    public UtmPointInt(Parcel src) {
        // Reads in the order writeToParcel writes: zone, north, east.
        zone = src.readParcelable(UtmZone.class.getClassLoader());
        north = src.readInt();
        east = src.readInt();
    }

    public static final Creator<UtmPointInt> CREATOR = new UtmPointIntCreator();
}
