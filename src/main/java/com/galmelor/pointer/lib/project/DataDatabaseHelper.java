package com.galmelor.pointer.lib.project;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the attribute database that comes packaged with a project (<name>_data.db). Its tables
 * are made by the package, so nothing is created or altered here.
 */
public class DataDatabaseHelper extends SQLiteOpenHelper {

  public DataDatabaseHelper(Context context, String databaseFilePath) {
    super(context, databaseFilePath, null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
