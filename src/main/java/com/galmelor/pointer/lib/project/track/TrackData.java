/*
 * One recorded track point, made of an ID, type, timestamp, position and an optional label, that
 * can be sent as a Parcel. writeToParcel and the Parcel constructor use the same field order, and
 * the label is the only value that can change after construction. advanceToValidRow is the
 * cursor-scanning helper that KmlExporter uses to find the start of each track run.
 */
package com.galmelor.pointer.lib.project.track;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class TrackData implements android.os.Parcelable {
  private final int id;
  private final int type;
  private final long timestamp;
  private final double latitude;
  private final double longitude;
  private String label;

  public TrackData(int id, int type, long timestamp, double latitude, double longitude) {
    this.id = id;
    this.type = type;
    this.timestamp = timestamp;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  // Moves to the next row whose columns 1 and 2 are both set.
  public static boolean advanceToValidRow(Cursor cursor) {
    // The cursor always moves at least once, so the row it starts on is never tested.
    while(cursor.moveToNext()) {
      if( !cursor.isNull(1) && !cursor.isNull(2)) {
        break;
      }
    }
    // If the loop ran out of rows, the cursor is after the last row and the result is false.
    // Otherwise it stopped on a qualifying row.
    return !cursor.isAfterLast();
  }

  public String getLabel() {
    return label;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public int getId() {
    return id;
  }

  public long getTimestamp() {
    return timestamp;
  }


  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(id);
    parcel.writeInt(type);
    parcel.writeLong(timestamp);
    parcel.writeDouble(latitude);
    parcel.writeDouble(longitude);
    // The label can be null, and it is written last, matching the final read in the Parcel
    // constructor.
    parcel.writeString(label);
  }

  public static final Parcelable.Creator<TrackData> CREATOR = new TrackDataCreator();

  public int getType() {
    return type;
  }

  public void setLabel(String label) {
      this.label = label;
  }

  protected TrackData(Parcel in) {
    id = in.readInt();
    type = in.readInt();
    timestamp = in.readLong();
    latitude = in.readDouble();
    longitude = in.readDouble();
    label = in.readString();
  }

}
