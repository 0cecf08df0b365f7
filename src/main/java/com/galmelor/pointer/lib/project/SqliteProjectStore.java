/*
 * Adapts the project database to the SqlDatabase interface. execute checks through sqlite_master
 * whether a table of the given name exists, and query runs raw SQL and wraps the resulting Android
 * cursor in a CursorReader.
 */
package com.galmelor.pointer.lib.project;

import android.database.Cursor;

import app.resource.Cursor2;
import app.resource.SqlDatabase;

import com.galmelor.pointer.lib.descriptions.CursorReader;

class SqliteProjectStore implements SqlDatabase {

    final ProjectBase database;

    SqliteProjectStore(ProjectBase database) {
        this.database = database;
    }

    @Override
    public boolean execute(String name) {
        final Cursor cursor = database.getDatabase().query("sqlite_master", new String[] { "name" }, "type = 'table' AND name = ?", new String[] { name }, null, null, null);
        try {
            // The name is bound as a parameter, moveToFirst is true only when a matching table row
            // exists, and the finally block closes the cursor even if the query step throws.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    @Override
    public Cursor2 query(String sql, Object[] args) {
        if (args != null && 1 <= args.length) {
            final String[] args2 = new String[args.length];
            for (int i = 0; i < args2.length; i++) {
                // Each argument is bound as its toString text, e.g. 5 becomes "5", so a null
                // element throws NullPointerException; a null or empty array runs the query with
                // no bound arguments.
                args2[i] = args[i].toString();
            }
            return new CursorReader(database.getDatabase().rawQuery(sql, args2));
        } else {
            return new CursorReader(database.getDatabase().rawQuery(sql, null));
        }
    }
}
