package com.galmelor.pointer.lib.ui.fragments;

import android.content.Context;
import android.database.Cursor;

import com.galmelor.pointer.lib.project.ProjectFactoryHolder;

// Background cursor loader that keeps the last delivered cursor and closes the ones it replaces.
public class ProjectCursorLoader extends android.support.v4.content.a_2<Cursor> {
    public ProjectCursorLoader(Context context, int layerId) {
        super(context);
        this.layerId = layerId;
    }

    @Override
    public void b(Cursor cursor) {
        // When i() holds, the incoming cursor is closed at once and is neither stored nor
        // delivered.
        if (i()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The new cursor is stored and delivered before the replaced one is closed, so its
        // consumer has the new cursor first. A cursor delivered twice in a row is not closed.
        final Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        if (j()) {
            super.b(cursor);
        }
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void o() {
        super.o();
        q();
        final Cursor cursor = this.cursor;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Clearing the field makes a later p() call e() instead of redelivering a closed cursor.
        this.cursor = null;
    }

    @Override
    protected void p() {
        // A cached cursor is redelivered at once; e() still runs when v() holds or nothing is
        // cached.
        if (cursor != null) {
            b(cursor);
        }
        if (v() || cursor == null) {
            e();
        }
    }

    @Override
    protected void q() {
        b();
    }

    @Override
    public void w() {
        super.w();
        // cancellationSignal is read under the same lock that z() uses to set and clear it.
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.a();
            }
        }
    }

    @Override
    public void c(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public Cursor z() {
        Cursor cursor;
        // Throws before any query when y() holds. Each query gets a fresh signal, and it is
        // cleared on both the success and failure paths.
        synchronized (this) {
            if (y()) {
                throw new android.support.v4.os.c();
            }
            cancellationSignal = new android.support.v4.os.a_2();
        }
        try {
            cursor = ProjectFactoryHolder.getFactory().open(f()).query();
            if (cursor != null) {
                try {
                    // If getCount() or observer registration throws, the cursor is closed before
                    // the error propagates.
                    cursor.getCount();
                    cursor.registerContentObserver(observer);
                } catch (RuntimeException e) {
                    cursor.close();
                    throw e;
                }
            }
        } catch (Throwable th) {
            synchronized (this) {
                cancellationSignal = null;
            }
            throw th;
        }
        synchronized (this) {
            cancellationSignal = null;
        }
        return cursor;
    }

    public int getLayerId() {
        return layerId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    int layerId = -1;
    final android.support.v4.content.e<Cursor>.a_2 observer = new android.support.v4.content.e.a_2();
    Cursor cursor;
    android.support.v4.os.a_2 cancellationSignal;
}
