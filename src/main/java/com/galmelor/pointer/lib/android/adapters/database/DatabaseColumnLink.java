package com.galmelor.pointer.lib.android.adapters.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link between a source column and a target column, both identified by their IDs.
 */
public class DatabaseColumnLink implements Parcelable{

    /**
     * A source column ID.
     */
    public int sourceColumn;

    /**
     * A target column ID.
     */
    public int targetColumn;

    public DatabaseColumnLink() {
    }

    /**
     * Copies an object's column IDs (see {@link DatabaseColumnLink#sourceColumn} and
     * {@link DatabaseColumnLink#targetColumn}) to this object.
     *
     * @param object an object to copy data from.
     */
    public void copyFrom(final DatabaseColumnLink object) {
        // object must be non-null.
        sourceColumn = object.sourceColumn;
        targetColumn = object.targetColumn;
    }

    /**
     * Parcelable creator; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<DatabaseColumnLink> CREATOR =
            new DatabaseColumnLinkCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // Write order must match the Parcel constructor: sourceColumn, then targetColumn.
        dest.writeInt(sourceColumn);
        dest.writeInt(targetColumn);
    }

    public DatabaseColumnLink(final Parcel parcel) {

        sourceColumn = parcel.readInt();
        targetColumn = parcel.readInt();
    }
}
