/*
 * Holds a UTM position as a zone with floating-point northing and easting, and flattens it into an
 * Android Parcel. The Parcel constructor must read zone, north and east in the same order that
 * writeToParcel writes them.
 */
package com.galmelor.pointer.lib.projections.utm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class UtmPoint implements Parcelable {

    public UtmZone zone;
    public double north;
    public double east;

    public UtmPoint() {}

    @Override
    public String toString() {
        // Needs a non-null zone, because it is dereferenced here; Locale.US keeps a dot as the
        // decimal separator.
        return String.format(Locale.US, "Zone: %s N: %.3f E: %.3f", zone.toString(), north, east);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(zone, flags);
        dest.writeDouble(north);
        dest.writeDouble(east);
    }

    public UtmPoint(UtmZone zone, double north, double east) {
        this.zone = zone;
        this.north = north;
        this.east = east;
    }

    public UtmPoint(Parcel src) {
        zone = src.readParcelable(UtmZone.class.getClassLoader());
        north = src.readDouble();
        east = src.readDouble();
    }

    public static final Creator<UtmPoint> CREATOR = new UtmPointCreator();
}
