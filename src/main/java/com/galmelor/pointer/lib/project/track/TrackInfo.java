/*
 * The common view of a track, giving its ID, duration and date. It is implemented by both
 * LocalTrack and RemoteTrack.
 */
package com.galmelor.pointer.lib.project.track;

import java.util.Date;

public interface TrackInfo {
  /**
   * LocalTrack keeps one of these values as its sync state.
   */
  enum SyncState {
    LOCAL,
    ON_SERVER,
    WAIT_FOR_CONNECTION,
    DOWNLOADING,
    IN_SYNC
  }

  long getDuration();

  Date getDate();

  int getId();
}
