/*
 * Opens users.db at schema version 5 with one users table whose email is unique regardless of
 * case, plus subscription, md, device_id, ac and last_track_id columns. AuthClient's readers
 * synchronize on DB_LOCK around each open and close. onUpgrade adds columns step by step, and
 * addLegacyColumns retries device_id and md, ignoring the error when a column already exists.
 */
package com.galmelor.pointer.lib.auth;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {
    /**
     * A single static lock shared by every helper instance. The helper itself never takes it, so
     * each caller must synchronize on it.
     */
    public static final Object DB_LOCK = new Object();

    public UserDatabaseHelper(Context context) {
        super(context, "users.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS users (_id integer PRIMARY KEY, " +
                "email varchar NOT NULL COLLATE NOCASE, " +
                "subscription integer NOT NULL DEFAULT -2, " +
                "md integer NOT NULL DEFAULT 255, " +
                "device_id integer NOT NULL DEFAULT -1," +
                "ac varchar, " +
                "last_track_id integer NOT NULL DEFAULT 0)");
        // There is no IF NOT EXISTS here, which is fine because onCreate runs only when the
        // database file is new.
        db.execSQL("CREATE UNIQUE INDEX users_email ON users(email)");
    }
    public static void addLegacyColumns(SQLiteDatabase db){
        try {
            db.execSQL("ALTER TABLE users ADD COLUMN device_id integer NOT NULL DEFAULT -1");
        } catch (SQLException e) {
            /* do nothing */
        }
        try {
            db.execSQL("ALTER TABLE users ADD COLUMN md integer NOT NULL DEFAULT 255");
        } catch (SQLException e) {
            /* do nothing */
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1 these statements add md and device_id, then addLegacyColumns tries them
        // again and swallows the duplicate-column SQLException. Versions 2 and 3 gain ac and
        // last_track_id, and version 4 gains only last_track_id.
        if (2 > oldVersion) {
            db.execSQL("ALTER TABLE users ADD COLUMN md integer NOT NULL DEFAULT 255");
            db.execSQL("ALTER TABLE users ADD COLUMN device_id integer NOT NULL DEFAULT -1");
        }
        addLegacyColumns(db);
        if (4 > oldVersion) {
            db.execSQL("ALTER TABLE users ADD COLUMN ac varchar");
        }
        if (5 > oldVersion) {
            db.execSQL("ALTER TABLE users ADD COLUMN last_track_id integer NOT NULL DEFAULT 0");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // empty
    }
}
