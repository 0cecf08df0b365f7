/*
 * Base cursor that keeps only a row position, from -1 before the first row to getCount() after the
 * last, and derives every move and position check from the subclass's getCount. Most other Cursor
 * methods do nothing or return fixed values such as -1, 0, false, true or null, so a subclass must
 * override any it relies on.
 */
package com.galmelor.pointer.lib.cursor;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

public abstract class AbstractCursor implements Cursor {

    /**
     * -1 marks before the first row, where a new cursor starts.
     */
    protected int position = -1;

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isAfterLast() {
        return position >= getCount();
    }

    @Override
    public boolean isBeforeFirst() {
        return position < 0;
    }

    @Override
    public boolean isFirst() {
        return position == 0;
    }

    @Override
    public boolean isLast() {
        // With no rows getCount() - 1 is -1, so isLast reports true at the starting position.
        return position == getCount() - 1;
    }

    @Override
    public boolean moveToFirst() {
        if (getCount() < 1) {
            return false;
        }
        position = 0;
        return true;
    }

    @Override
    public boolean moveToLast() {
        if (getCount() < 1) {
            return false;
        }
        position = getCount() - 1;
        return true;
    }

    @Override
    public boolean moveToNext() {
        // Stepping off the last row still advances to after-last but returns false; with 3 rows,
        // position 2 becomes 3. With no rows, -1 matches here, so the first call moves to 0, which
        // is after-last.
        if (position == getCount() - 1) {
            position++;
            return false;
        }
        // Already after-last: the position stays and the call fails.
        if (position >= getCount()) {
            return false;
        }
        position++;
        return true;
    }

    @Override
    public boolean moveToPosition(int position) {
        // Accepts -1 through getCount() - 1; other values are rejected and leave the position
        // unchanged.
        if (-1 <= position && getCount() > position) {
            this.position = position;
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToPrevious() {
        // Fails only when already before the first row; from 0 it moves to -1 and still returns
        // true.
        if (position < 0) {
            return false;
        }
        position--;
        return true;
    }

    @Override
    public void close() {

    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public int getColumnIndex(String columnName) {
        return -1;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        return 0;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean move(int offset) {
        return false;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean requery() {
        return true;
    }

    @Override
    public Bundle respond(Bundle extras) {
        return null;
    }

    @Override
    public void setExtras(Bundle extras) {

    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {

    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }
}
