package com.galmelor.pointer.lib.project;

/**
 * Column indexes of a track cursor over ProjectDatabaseHelper.TRACK_DATA_COLUMNS, as read by the
 * track exporters.
 */
public final class TrackFilePart {
  /** northing */
  public static final int SEGMENT = 1;
  /** easting */
  public static final int TYPE = 2;
  public static final int TIMESTAMP = 3;
  public static final int LATITUDE = 4;
  public static final int LONGITUDE = 5;
  /** mark */
  public static final int LABEL = 6;

  private TrackFilePart() {
  }
}
