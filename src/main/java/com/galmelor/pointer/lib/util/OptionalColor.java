/*
 * A parcelable color value with a flag saying whether it is switched on.
 */
package com.galmelor.pointer.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionalColor implements Parcelable {

    public int color;
    public boolean enabled;

    public OptionalColor() {
    }

    public OptionalColor(int color, boolean enabled) {
        this.color = color;
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(color);
        // The boolean travels as one byte, 1 or 0, and reading treats any nonzero byte as true.
        parcel.writeByte(enabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read the color and then the flag, matching writeToParcel.
     */
    OptionalColor(Parcel parcel) {
        color = parcel.readInt();
        enabled = parcel.readByte() != 0;
    }

    public static final Creator<OptionalColor> CREATOR = new OptionalColorCreator();
}
