package com.galmelor.pointer.lib.project.track;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TrackData through its Parcel constructor, so field order must match.
 */
final class TrackDataCreator implements Parcelable.Creator<TrackData> {
  @Override
  public TrackData createFromParcel(Parcel parcel) {
    return new TrackData(parcel);
  }

  @Override
  public TrackData[] newArray(int i) {
    return new TrackData[i];
  }
}
