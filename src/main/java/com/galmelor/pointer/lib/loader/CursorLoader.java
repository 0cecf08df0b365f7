/*
 * Loader that runs the subclass's queryCursor in the background and registers a content observer
 * on the result, so a data change forces a reload. It closes the cursors it drops: replaced,
 * cancelled, post-reset and failed ones. A per-load CancellationSignal, guarded by this object's
 * lock, lets cancelLoadInBackground abort a running query from another thread.
 */
package com.galmelor.pointer.lib.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;
import android.support.v4.os.OperationCanceledException;

public abstract class CursorLoader extends AsyncTaskLoader<Cursor> {

    final Loader<Cursor>.ForceLoadContentObserver observer;

    Cursor cursor;
    CancellationSignal cancellationSignal;

    protected CursorLoader(final Context context) {
        super(context);
        this.observer = new Loader.ForceLoadContentObserver();
    }

    @Override
    public void deliverResult(final Cursor data) {
        // Results arriving after a reset are closed instead of stored.
        if(isReset()) {
            if(null != data) {
                data.close();
            }
            return;
        }
        final Cursor oldCursor = cursor;
        cursor = data;
        if(isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one is delivered, and never when the same
        // cursor is delivered again, as onStartLoading does.
        if(null != oldCursor && oldCursor != data && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if(null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    protected void onStartLoading() {
        if(null != cursor) {
            deliverResult(cursor);
        }
        // Reload when content changed while stopped or when nothing is loaded yet.
        if(takeContentChanged() || null == cursor) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {

        cancelLoad();
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        synchronized (this) {
            if(null != cancellationSignal) {
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    public void onCanceled(final Cursor cursor) {
        if(null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public android.database.Cursor loadInBackground() {
        synchronized (this) {
            // The check and the signal creation share the lock, so a cancel cannot fall between
            // them unseen.
            if(isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        Cursor cursor = null;
        try {
            cursor = queryCursor(cancellationSignal);
            if(null != cursor) {
                try {
                    cursor.getCount();
                    cursor.registerContentObserver(observer);
                }catch (RuntimeException e) {
                    cursor.close();
                    throw e;
                }
            }

            return cursor;
        } finally {
            synchronized (this) {
                // Cleared in finally, so a later cancel does not signal a finished query.
                cancellationSignal = null;
            }
        }
    }

    protected abstract Cursor queryCursor(CancellationSignal cancellationSignal);
}
