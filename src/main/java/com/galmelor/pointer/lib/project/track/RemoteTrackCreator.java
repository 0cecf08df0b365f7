/*
 * Rebuilds RemoteTrack objects from parcels through their protected constructor, which this class
 * can reach because it is in the same package.
 */
package com.galmelor.pointer.lib.project.track;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteTrackCreator implements Parcelable.Creator<RemoteTrack> {
  @Override
  public RemoteTrack createFromParcel(Parcel parcel) {
    return new RemoteTrack(parcel);
  }

  @Override
  public RemoteTrack[] newArray(int i) {
    // Returns an array of nulls of the requested length, which Android fills in itself.
    return new RemoteTrack[i];
  }
}
