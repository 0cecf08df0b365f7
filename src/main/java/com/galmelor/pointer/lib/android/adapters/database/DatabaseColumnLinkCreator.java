package com.galmelor.pointer.lib.android.adapters.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link android.os.Parcelable.Creator} implementation for {@link android.os.Parcelable} objects
 * of {@link DatabaseColumnLink} type.
 */
final class DatabaseColumnLinkCreator implements Parcelable.Creator<DatabaseColumnLink> {

    @Override
    public DatabaseColumnLink createFromParcel(final Parcel parcel) {
        // Fields are read back through the parcel constructor, in the order writeToParcel wrote
        // them.
        return new DatabaseColumnLink(parcel);
    }

    @Override
    public DatabaseColumnLink[] newArray(final int size) {
        return new DatabaseColumnLink[size];
    }
}
