/*
 * SQLiteOpenHelper for a separate track database file at schema version 12. onCreate builds
 * _track_data and text_styles_visibility with their indexes. Unlike the project database, this
 * file has no unique (track, timestamp) index, so the same timestamp may repeat within a track.
 * onUpgrade does nothing, so an older file only has its version number raised.
 */
package com.galmelor.pointer.lib.project;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrackDatabaseHelper extends SQLiteOpenHelper {

  public TrackDatabaseHelper(Context context, String databaseFileName) {
    super(context, databaseFileName, null, 12);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Here track comes before mark, so the physical column order differs from the project
    // database; reads by index should use a projection.
    db.execSQL("CREATE TABLE IF NOT EXISTS _track_data (" +
            "_id integer PRIMARY KEY, " +
            "northing integer, " +
            "easting integer, " +
            "timestamp long NOT NULL, " +
            "latitude double, " +
            "longitude double, " +
            "track integer NOT NULL, " +
            "mark varchar" +
            ")");
    db.execSQL("CREATE INDEX IF NOT EXISTS _track_data_track ON _track_data(track)");
    db.execSQL("CREATE INDEX IF NOT EXISTS _track_data_timestamp ON _track_data(timestamp)");

    // text styles visibility table in track database
    db.execSQL("CREATE TABLE IF NOT EXISTS text_styles_visibility (" +
            "_id integer PRIMARY KEY, " +
                    "layer integer NOT NULL, " +
                    "style integer NOT NULL, " +
                    "visible integer NOT NULL DEFAULT 1" +
            ")");
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS text_styles_visibility_layer " +
            "ON text_styles_visibility(layer, style)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
  }

  /**
   * Calling super keeps SQLiteOpenHelper's default, which throws when the file's version is newer
   * than 12.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    super.onDowngrade(db, oldVersion, newVersion);
  }
}
