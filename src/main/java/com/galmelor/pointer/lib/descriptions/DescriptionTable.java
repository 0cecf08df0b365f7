package com.galmelor.pointer.lib.descriptions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * View of a table in the temporary database, with description data
 */
public class DescriptionTable
{
    private final String tableName;

    private final SQLiteDatabase database;

    private final String keyColumn;

    private final ArrayList<String> columnNames;

    private final String columnType;

    public DescriptionTable(final SQLiteDatabase database, final String name, final String keyColumn)
    {
        this.database = database;

        tableName = name;

        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("PRAGMA table_info(").append(tableName).append(")");
        final Cursor c = this.database.rawQuery(queryBuilder.toString(), null);
        try
        {
            if (!c.moveToFirst())
                throw new IllegalStateException("Could not get table info for " + name);

            columnNames = new ArrayList<String>(c.getCount());

            String columnType = null;

            while (!c.isAfterLast())
            {
                // In a table_info row, index 1 holds the column name and index 2 its declared
                // type; the type is kept only from the first row.
                columnNames.add(c.getString(1));
                if (null == columnType)
                    columnType = c.getString(2);

                c.moveToNext();
            }

            this.columnType = columnType;
        }
        finally
        {
            c.close();
        }

        this.keyColumn = keyColumn;
    }

    public DescriptionTable(final SQLiteDatabase database, final String name)
    {
        this.database = database;

        tableName = name;

        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("PRAGMA table_info(").append(tableName).append(")");
        final Cursor c = this.database.rawQuery(queryBuilder.toString(), null);
        try
        {
            if (!c.moveToFirst())
                throw new IllegalStateException("Could not get table info for " + name);

            columnNames = new ArrayList<String>(c.getCount());

            String columnType = null;

            while (!c.isAfterLast())
            {
                columnNames.add(c.getString(1));
                if (null == columnType)
                    columnType = c.getString(2);

                c.moveToNext();
            }

            this.columnType = columnType;
            // The first column reported by table_info, in declaration order, becomes the key.
            keyColumn = columnNames.get(0);
        }
        finally
        {
            c.close();
        }

    }

    public String findDescription(final Object key)
    {
        // The key is bound through a ? placeholder as its toString text, so it must not be null;
        // for example, Integer 7 is matched as "7".
        final Cursor c = database.query(tableName, new String[]{getDescriptionColumn()}, getKeyColumn() + " = ?",
                                        new String[]{key.toString()}, null, null, null);
        try
        {
            // With no matching row this returns null; when several rows match, only the first
            // row's description is returned.
            return !c.moveToFirst() ? null : c.getString(0);
        }
        finally
        {
            c.close();
        }
    }

    public String getDescriptionColumn()
    {
        return "description";
    }

    public String getKeyColumn()
    {
        return keyColumn;
    }

    public Cursor queryAll()
    {
        // The caller owns the returned cursor and must close it; its rows are ordered by the key
        // column.
        return database.query(tableName,
                              new String[]{getKeyColumn(), getDescriptionColumn(), "color"},
                              null, null, null, null, getKeyColumn());
    }
}
