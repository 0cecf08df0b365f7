package com.galmelor.pointer.lib.project;

/**
 * Column indexes of a track point cursor over ProjectDatabaseHelper.TRACK_DATA_COLUMNS.
 */
public final class TrackColumns {
  /** northing */
  public static final int COLUMN_Y = 1;
  /** easting */
  public static final int COLUMN_X = 2;
  public static final int COLUMN_TIME = 3;

  private TrackColumns() {
  }
}
