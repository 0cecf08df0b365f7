/*
 * Copies an SQLite database bundled as a class resource into a temp file under the app cache
 * directory, then uses it in one of two ways. An instance opens its copy read-only and hands out
 * DescriptionTable views; close closes the database and deletes the file. The static attach and
 * detach pair instead attaches a new copy to another database under an alias. Each attached copy
 * is tracked in a static map keyed by database path plus alias, so detach can find and delete it.
 */
package com.galmelor.pointer.lib.descriptions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.resource.SqlException;
import copy.Streams;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Manages temporary storage for extra descriptions data
 */
public class TempDatabase implements Closeable
{
    /**
     * A key is the path and alias joined with no separator, so /data/a.db with alias desc gives
     * /data/a.dbdesc.
     */
    private static final HashMap<String, File> attachedFiles = new HashMap<String, File>();

    private final File tempFile;

    private final SQLiteDatabase database;

    public TempDatabase(final String dbResource, final Context context)
    {
        File file = null;
        try
        {
            file = File.createTempFile("description", ".zn", context.getCacheDir());
            tempFile = file;

            final InputStream ix = getClass().getResourceAsStream(dbResource);
            try
            {
                copyToFile(tempFile, ix);
            }
            finally
            {
                ix.close();
            }

            database = SQLiteDatabase.openDatabase(tempFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e)
        {
            e.printStackTrace();

            // Any failure while copying or opening deletes the partial temp file, prints the stack
            // trace and is rethrown as an IllegalStateException with no cause.
            if (null != file) file.delete();

            throw new IllegalStateException();
        }
    }

    /**
     * Returns false when this alias is already recorded for this database, or on any failure. The
     * map entry is added only after ATTACH succeeds.
     */
    public static boolean attach(final Context context, final SQLiteDatabase database,
                                 final String dbResource, final String name)
    {
        final String fileKey = database.getPath() + name;

        if (attachedFiles.containsKey(fileKey)) return false;

        File tempFile = null;
        try
        {
            tempFile = File.createTempFile("description", ".zn", context.getCacheDir());

            final InputStream ix = context.getClass().getResourceAsStream(dbResource);
            try
            {
                copyToFile(tempFile, ix);
            }
            finally
            {
                ix.close();
            }

            database.execSQL("ATTACH DATABASE ? AS " + name, new Object[]{tempFile.getAbsoluteFile()});

            attachedFiles.put(fileKey, tempFile);

            return true;
        } catch (Exception e)
        {
            e.printStackTrace();

            if (null != tempFile) tempFile.delete();
        }

        return false;
    }

    @Override
    public void close() throws IOException
    {
        // The database is closed before its backing file is deleted.
        database.close();

        tempFile.delete();
    }

    public static void detach(final SQLiteDatabase database, final String name)
    {
        try
        {
            final String fileKey = database.getPath() + name;

            // The map entry is removed before DETACH runs. If DETACH throws, the exception is
            // printed and swallowed, and the temp file stays on disk.
            final File tempFile = attachedFiles.remove(fileKey);

            database.execSQL("DETACH DATABASE " + name);

            if (null != tempFile) tempFile.delete();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void copyToFile(final File tempFile, final InputStream dbStream) throws IOException
    {
        FileOutputStream x = new FileOutputStream(tempFile);
        try
        {
            Streams.copy(dbStream, x);
        }
        finally
        {
            // Flush and close run even when the copy throws, so the output handle is released
            // before a caller deletes the file.
            x.flush();
            x.close();
        }
    }

    public DescriptionTable openTable(final String name, final String keyColumn)
    {
        return new DescriptionTable(database, name, keyColumn);
    }

    /**
     * The key column is the table's first column.
     */
    public DescriptionTable openDefaultTable(final String name) throws SqlException
    {
        return new DescriptionTable(database, name);
    }
}
