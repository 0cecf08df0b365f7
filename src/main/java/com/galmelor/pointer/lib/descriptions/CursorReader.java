/*
 * Adapts an Android Cursor to the Cursor2 interface by delegating each call to the wrapped cursor;
 * close closes that cursor.
 */
package com.galmelor.pointer.lib.descriptions;

import android.database.Cursor;

import app.resource.Cursor2;

public class CursorReader implements Cursor2
{
    private final Cursor cursor;

    /**
     * A null or already closed cursor is rejected here, so every later call has a live cursor to
     * delegate to.
     */
    public CursorReader(final Cursor cursor)
    {
        if (null == cursor || cursor.isClosed()) throw new IllegalArgumentException();

        this.cursor = cursor;
    }

    @Override
    public Boolean getBoolean(int index)
    {
        final Integer v = cursor.getInt(index);
        // Only the integer 1 maps to true; 0, 2 and any other value give false.
        return null == v ? null : (1 == v);
    }

    @Override
    public Float getFloat(int index)
    {
        return cursor.getFloat(index);
    }

    @Override
    public Integer getInt(int index)
    {
        return cursor.getInt(index);
    }

    @Override
    public void close()
    {
        cursor.close();
    }

    @Override
    public String getString(int index)
    {
        return cursor.getString(index);
    }

    @Override
    public boolean isNull(int index)
    {
        return cursor.isNull(index);
    }

    @Override
    public boolean moveToFirst()
    {
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToNext()
    {
        return cursor.moveToNext();
    }
}
