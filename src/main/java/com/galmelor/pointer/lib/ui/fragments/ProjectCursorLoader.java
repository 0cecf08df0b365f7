package com.galmelor.pointer.lib.ui.fragments;

import android.content.Context;
import android.database.Cursor;

import com.galmelor.pointer.lib.project.ProjectFactoryHolder;

// Background cursor loader that keeps the last delivered cursor and closes the ones it replaces.
public class ProjectCursorLoader extends android.support.v4.content.AsyncTaskLoader<Cursor> {
    public ProjectCursorLoader(Context context, int layerId) {
        super(context);
        this.layerId = layerId;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // When isReset() holds, the incoming cursor is closed at once and is neither stored nor
        // delivered.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The new cursor is stored and delivered before the replaced one is closed, so its
        // consumer has the new cursor first. A cursor delivered twice in a row is not closed.
        final Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        final Cursor cursor = this.cursor;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Clearing the field makes a later onStartLoading() call forceLoad() instead of redelivering a closed cursor.
        this.cursor = null;
    }

    @Override
    protected void onStartLoading() {
        // A cached cursor is redelivered at once; forceLoad() still runs when takeContentChanged() holds or nothing is
        // cached.
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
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
        // cancellationSignal is read under the same lock that loadInBackground() uses to set and clear it.
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor;
        // Throws before any query when isLoadInBackgroundCanceled() holds. Each query gets a fresh signal, and it is
        // cleared on both the success and failure paths.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new android.support.v4.os.OperationCanceledException();
            }
            cancellationSignal = new android.support.v4.os.CancellationSignal();
        }
        try {
            cursor = ProjectFactoryHolder.getFactory().createProjectStore(getContext()).queryProjects();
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
    final android.support.v4.content.Loader<Cursor>.ForceLoadContentObserver observer = new ForceLoadContentObserver();
    Cursor cursor;
    android.support.v4.os.CancellationSignal cancellationSignal;
}
