/*
 * A track received from a server that can be passed between Android components as a Parcel.
 * writeToParcel and the protected constructor must handle the fields in the same order: id,
 * status, type, name, description, comment, link, timestamp, data, duration, elevation. Instances
 * are rebuilt through CREATOR.
 */
package com.galmelor.pointer.lib.project.track;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class RemoteTrack implements Parcelable, TrackInfo{
  private int id;
  private int status;
  /**
   * The -1 values here and below stand for "not set". A timestamp of -1 becomes a null date.
   */
  private int type = -1;
  private long duration = -1;
  private String name = null;
  private String description= null;
  private String comment = null;
  private Uri link = null;
  private long timestamp = -1;
  private byte[] data;
  private Double elevation;
  private Date date;

  protected RemoteTrack(Parcel in) {
    id = in.readInt();
    status = in.readInt();
    type = in.readInt();
    name = in.readString();
    description = in.readString();
    comment = in.readString();
    link = in.readParcelable(Uri.class.getClassLoader());
    timestamp = in.readLong();
    // The date is derived from the timestamp, not parcelled. A timestamp of -1 gives null.
    date = timestamp == -1 ? null : new Date(timestamp);
    data = in.createByteArray();
    duration = in.readLong();
    // The primitive double read here is boxed, so a track rebuilt from a parcel always has an
    // elevation.
    elevation = in.readDouble();
  }

  @Override
  public long getDuration() {
    return duration;
  }

  @Override
  public Date getDate() {
    return date;
  }

  public Double getElevation() {
    return elevation;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<RemoteTrack> CREATOR = new RemoteTrackCreator();

  public String getComment() {
    return comment;
  }

  public String getName() {
    return name;
  }

  @Override
  public int getId() {
    return id;
  }

  /**
   * Any field added or reordered here must also change the Parcel constructor, or every later
   * value is read at the wrong offset.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(id);
    parcel.writeInt(status);
    parcel.writeInt(type);
    parcel.writeString(name);
    parcel.writeString(description);
    parcel.writeString(comment);
    parcel.writeParcelable(link, flags);
    parcel.writeLong(timestamp);
    parcel.writeByteArray(data);
    parcel.writeLong(duration);
    parcel.writeDouble(elevation);
  }
}
