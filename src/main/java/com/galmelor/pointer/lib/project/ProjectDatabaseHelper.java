/*
 * SQLiteOpenHelper for a project database file at schema version 12. A new file gets the full
 * current schema from onCreate. Older files go through onUpgrade, which applies every step newer
 * than the file's version inside one transaction. onOpen switches on foreign-key enforcement for
 * writable connections. A file with a newer version is opened unchanged, because onDowngrade is
 * empty. The column arrays list the columns of the layers, tables, custom_query_colors,
 * text_styles_visibility and _track_data tables.
 */
package com.galmelor.pointer.lib.project;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ProjectDatabaseHelper extends SQLiteOpenHelper {

  public static int VERSION_1 = 1;
  public static int VERSION_2 = 2;
  public static int VERSION_3 = 3;
  public static int VERSION_4 = 4;
  public static int VERSION_5 = 5;
  public static int VERSION_6 = 6;

  /**
   * Listed in the layers table's column order. Callers that pass an array as a query projection
   * get cursor columns in this order, so reordering an array shifts their indexes.
   */
  public final static String LAYER_COLUMNS[] = {
    "_id", "feature_type",
    "name", "visible",
    "z_order", "color", 
    "draw_labels", "table_id",
    "labels_state", "printable",
    "weight", "role", "display_name",
    "secondary_color"
  };

  public final static String LAYER_SUMMARY_COLUMNS[] = {
    "_id", "feature_type",
    "name", "visible",
    "role", "display_name"
  };

  public final static String TABLE_COLUMNS[] = {
    "_id", "layer",
    "name", "state",
    "role_tag", "display_name"
  };

  public final static String CUSTOM_QUERY_COLOR_COLUMNS[] = {
    "_id", "range_position", 
    "color"
  };

  public final static String TEXT_STYLE_VISIBILITY_COLUMNS[] = {
    "_id", "layer", 
    "style", "visible"
  };

  /**
   * Upgraded and newly created files place the track_data columns in different physical orders, so
   * reads must go through this projection. The TRACK_DATA indexes below refer to positions in this
   * array, not in the table.
   */
  public final static String TRACK_DATA_COLUMNS[] = {
    "_id", "northing",
    "easting", "timestamp", "latitude",
    "longitude", "mark"
  };

  /** Indexes into TRACK_DATA_COLUMNS: easting, northing and mark. */
  public final static int TRACK_DATA_X_INDEX = 2;
  public final static int TRACK_DATA_Y_INDEX = 1;
  public final static int TRACK_DATA_FLAG_INDEX = 6;

  public ProjectDatabaseHelper(Context context, String filePath) {
    // The version passed here is 12, not any of the VERSION_ constants. It decides whether
    // onCreate or onUpgrade runs.
    super(context, filePath, null, 12);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.d(ProjectDatabaseHelper.class.getSimpleName(), "onCreate called");
    // In the layers table, table_id references tables(_id); that reference is enforced only on
    // connections where onOpen enabled foreign keys.
    db.execSQL("CREATE TABLE IF NOT EXISTS layers (" +
      "_id integer PRIMARY KEY, " +
      "feature_type integer, " +
      "name varchar NOT NULL COLLATE NOCASE, " +
      "visible integer NOT NULL DEFAULT 1, " +
      "z_order integer UNIQUE DEFERRABLE INITIALLY DEFERRED, " +
      "color integer NOT NULL DEFAULT -1, " +
      "draw_labels integer NOT NULL DEFAULT 0, " +
      "table_id integer REFERENCES tables(_id), " +
      "labels_state integer NOT NULL DEFAULT 0, " +
      "printable integer NOT NULL DEFAULT 1, " +
      "weight float, " +
      "role integer NOT NULL DEFAULT 0, " +
      "display_name varchar NOT NULL DEFAULT ''," +
      "secondary_color integer NOT NULL DEFAULT 0)");
    // The NOCASE unique index makes names that differ only in case, such as "Roads" and "roads",
    // collide on insert.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS layers_name ON layers(name COLLATE NOCASE)");
    db.execSQL("CREATE INDEX IF NOT EXISTS layers_visible ON layers(visible)");

    // tables
    db.execSQL("CREATE TABLE IF NOT EXISTS tables (" +
      "_id integer PRIMARY KEY, " +
      "layer integer, " +
      "name varchar NOT NULL COLLATE NOCASE, " +
      "state integer NOT NULL DEFAULT 0, " +
      "role_tag integer NOT NULL DEFAULT 0," +
      "display_name varchar NOT NULL DEFAULT ''" +
    ")");
    db.execSQL("CREATE INDEX IF NOT EXISTS tables_layer ON tables(layer)");
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS tables_name ON tables(name COLLATE NOCASE)");

    // custom query colors
    db.execSQL("CREATE TABLE IF NOT EXISTS custom_query_colors (" +
      "_id integer NOT NULL, " +
      "range_position integer NOT NULL, " +
      "color integer,  " +
      "PRIMARY KEY(_id, range_position)" +
      ")");
    db.execSQL("CREATE INDEX IF NOT EXISTS custom_query_colors__id ON custom_query_colors(_id)");

    // table: track_data
    db.execSQL("CREATE TABLE IF NOT EXISTS _track_data (" +
            "_id integer PRIMARY KEY, " +
                    "northing integer, " +
                    "easting integer, " +
                    "timestamp long NOT NULL, " +
                    "latitude double, " +
                    "longitude double, " +
                    "mark varchar, " +
                    "track integer NOT NULL" +
                    ")");
    db.execSQL("CREATE INDEX IF NOT EXISTS _track_data_track ON _track_data(track)");
    db.execSQL("CREATE INDEX IF NOT EXISTS _track_data_timestamp ON _track_data(timestamp)");
    // Allows one point per timestamp in each track; inserting a second point with the same track
    // and timestamp fails.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS _track_data_track_timestamp ON _track_data(track, timestamp)");

    // table: text_styles_visibility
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
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);

    Log.d("project ", "version " + db.getVersion() + " read only " + db.isReadOnly());

    // Foreign keys are switched on per connection and only when the connection can write.
    if (!db.isReadOnly()) {
      db.execSQL("PRAGMA foreign_keys=ON;");
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.d(ProjectDatabaseHelper.class.getSimpleName() + ".onUpgrade", oldVersion + " to " + newVersion);

    // Every step runs in one transaction. If any statement throws, setTransactionSuccessful is
    // skipped, endTransaction rolls all steps back, and the exception propagates.
    db.beginTransaction();
    try {
      // Each guard runs its step when the file is older than that step, so the steps add up. For
      // example, a version 4 file runs the VERSION_5 step and every later step.
      if (oldVersion < VERSION_2) {
        db.execSQL("ALTER TABLE layers ADD COLUMN role integer NOT NULL DEFAULT 0");
      }
  
      if (oldVersion < VERSION_3) {
        db.execSQL("DROP INDEX IF EXISTS layers_name");
        db.execSQL("CREATE UNIQUE INDEX layers_name ON layers(name COLLATE NOCASE)");
        db.execSQL("DROP INDEX IF EXISTS tables_name");
        db.execSQL("CREATE UNIQUE INDEX tables_name ON tables(name COLLATE NOCASE)");
      }
  
      if (oldVersion < VERSION_4) {
        db.execSQL("ALTER TABLE tables ADD COLUMN role_tag integer NOT NULL DEFAULT 0");
      }

      if (oldVersion < VERSION_5) {
        // custom query colors
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_query_colors (" +
          "_id integer NOT NULL, " +
          "range_position integer NOT NULL, " +
          "color integer,  " +
          "PRIMARY KEY(_id, range_position)" +
          ")");
        db.execSQL("CREATE INDEX custom_query_colors__id ON custom_query_colors(_id)");
      }
  
      if (oldVersion < VERSION_6) {
        // project's track data
        Log.v(getClass().getSimpleName(), "Creating table _track_data");
        // This step creates the table without latitude, longitude or mark; the steps below add
        // those columns.
        db.execSQL("CREATE TABLE _track_data (" +
                "_id integer PRIMARY KEY, " +
                        "northing integer, " +
                        "easting integer, " +
                        "timestamp long NOT NULL, " +
                        "track integer NOT NULL" +
                        ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS _track_data_track ON _track_data(track)");
        db.execSQL("CREATE INDEX IF NOT EXISTS _track_data_timestamp ON _track_data(timestamp)");
      }

      // VERSION_6 + n > oldVersion is the same as oldVersion < 6 + n. For example, upgrading from
      // 9 skips this step and the +2 and +3 steps, and runs +4, +5 and +6.
      if (VERSION_6 + 1 > oldVersion) {
        db.execSQL("ALTER TABLE _track_data ADD COLUMN latitude double");
        db.execSQL("ALTER TABLE _track_data ADD COLUMN longitude double");
      }

      if (VERSION_6 + 2 > oldVersion) {
        // text styles visibility table
        db.execSQL("CREATE TABLE IF NOT EXISTS text_styles_visibility (" +
          "_id integer PRIMARY KEY, " +
                  "layer integer NOT NULL, " +
                  "style integer NOT NULL, " +
                  "visible integer NOT NULL DEFAULT 1" +
          ")");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS text_styles_visibility_layer " +
                "ON text_styles_visibility(layer, style)");
      }

      if (VERSION_6 + 3 > oldVersion) {
        // mark text at trace point
        db.execSQL("ALTER TABLE _track_data ADD COLUMN mark varchar");
      }

      if (VERSION_6 + 4 > oldVersion) {
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS _track_data_track_timestamp ON _track_data(track, timestamp)");
      }

      // Existing rows take their current name as the display name, so they do not keep the empty
      // default.
      if (VERSION_6 + 5 > oldVersion) {
        db.execSQL("ALTER TABLE tables ADD COLUMN display_name varchar NOT NULL DEFAULT ''");
        db.execSQL("UPDATE tables SET display_name = name");
        db.execSQL("ALTER TABLE layers ADD COLUMN display_name varchar NOT NULL DEFAULT ''");
        db.execSQL("UPDATE layers SET display_name = name");
      }

      if (VERSION_6 + 6 > oldVersion) {
        db.execSQL("ALTER TABLE layers ADD COLUMN secondary_color integer NOT NULL DEFAULT 0");
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * With an empty body, a file whose version is higher than 12 opens with its schema and version
   * left untouched.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
