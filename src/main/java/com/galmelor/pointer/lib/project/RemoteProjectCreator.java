/*
 * Parcelable.Creator that rebuilds a RemoteProject through its Parcel constructor and allocates
 * typed RemoteProject arrays when a list is unparceled.
 */
package com.galmelor.pointer.lib.project;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteProjectCreator implements Parcelable.Creator<RemoteProject> {
  @Override
  public RemoteProject createFromParcel(Parcel in) {
    return new RemoteProject(in);
  }

  @Override
  public RemoteProject[] newArray(int size) {
    return new RemoteProject[size];
  }
}
