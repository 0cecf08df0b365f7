/*
 * A parcelable pair of an integer code and a name; toString returns only the name.
 */
package com.galmelor.pointer.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

public class IdName implements Parcelable {

    public int code;
    public String name;

    public IdName() {
    }

    public IdName(int id, String name) {
        this.code = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    public IdName(Parcel parcel) {
        code = parcel.readInt();
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(name);
    }

    public static final Creator<IdName> CREATOR = new IdNameCreator();
}
