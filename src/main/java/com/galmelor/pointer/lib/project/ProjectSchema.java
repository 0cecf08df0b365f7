/*
 * Abstract SQLiteOpenHelper that holds the column-name arrays used for project, viewport,
 * property, map, track, tag, coordinate and overlay data. It also offers a static check for
 * whether a table has a given column. The arrays fix the column order that callers see when they
 * pass one as a projection.
 */
package com.galmelor.pointer.lib.project;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class ProjectSchema extends SQLiteOpenHelper {
  // columns
  public final static String[] PROJECTS_COLUMNS = {"_id", "name", "project_path",
    "rx", "ry", "coordinate_mode", "cs_zone", "last_access", "description", "version"};
  public final static String[] VIEWPORT_COLUMNS = {"view_x", "view_y", "view_scale"};
  public final static String[] PROPERTIES_COLUMNS = {"_id", "name", "state", "last_access", "description"};
  public final static String[] FIELDS_COLUMNS = {"query_layer", "query", "custom_query_layer"};
  public final static String[] MAP_COLUMNS = {"_id", "remote_name", "remote_id", "local_id",
    "downloaded", "url", "size", "timestamp", "checksum", "download_id", "package", "version", "group_tag"};
  /**
   * The column order here differs from the other arrays: _id is not first, so code reading by
   * index must use the positions in this array.
   */
  public final static String[] TRACK_COLUMNS = {"remote_id", "name", "url", "checksum",
    "download_id", "local_id", "filename", "device_id", "device_name", "timestamp", "exist", "_id", 
    "is_area", "area"};
  public final static String[] TRACK_GROUP_COLUMNS = {"_id", "parent_id", "remote_id", "name"};
  public final static String[] TAG_COLUMNS = {"_id", "name"};
  public final static String[] COORDINATES_COLUMNS = {"_id", "remote_id", "lesokey", "timestamp", 
    "northing", "easting", "latitude", "longitude", "cs_zone", "remark", "checked", "status"};
  public final static String[] OVERLAY_COLUMNS = {"_id", "local_id", "remote_id"};

  protected ProjectSchema() {
    super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
  }
  
  /**
   * Returns true if the specified table contains the column
   *
   * @param tableName to check for the column
   * @param columnName name of the expected {@code column}
   * @param db {SQLiteDatabase} to check into for the column
   */
  public static boolean hasColumn(final String tableName, final String columnName, SQLiteDatabase db) {
    Cursor cInfo = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
    // columns info = name, type
    try {
      while (cInfo.moveToNext()) {
        // The match ignores case, matching SQLite's case-insensitive column names. A table that
        // does not exist yields no rows, so the method returns false.
        if (columnName.equalsIgnoreCase(cInfo.getString(1))) {
          return true;
        }
      }
    } finally {
      cInfo.close();
    }
    return false;
  }
}
