/*
 * Looks up single records of a typed layer in the project database: their lesokey ident, their X/Y
 * coordinates, and the ids of all records in the same otdel. Each method first resolves the layer
 * to a type id and then to a table name through ProjectBase. It returns null as soon as any step
 * yields -1 or null. Each cursor is closed in a finally block, even on early return.
 */
package com.galmelor.pointer.lib.attribute.values;

import android.database.Cursor;

import com.galmelor.pointer.lib.cache.provider.ObjectQuery;
import com.galmelor.pointer.lib.project.ProjectBase;

public class LesoAttributeSource implements ObjectQuery {

    @Override
    public String getIdent(int layerId, int recordId, ProjectBase resources) {
        if (-1 == layerId)
            return null;
        // The value from getColumnWidth is used as the type id here, and -1 marks an unknown
        // layer.
        int typeId = resources.getColumnWidth(layerId);
        if (-1 == typeId)
            return null;
        String table = resources.getTableName(typeId);
        if (table == null)
            return null;
        // Only the first matching row is read, so duplicate _id rows would be ignored.
        Cursor cursor = resources.getDatabase().query(table , new String[] {
                "lesokey" }, "_id = ?",
                new String[] { Integer.toString(recordId) }, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    @Override
    public double[] getCoordinates(int layerId, int recordId, ProjectBase resources) {
        if (-1 == layerId)
            return null;
        int typeId = resources.getColumnWidth(layerId);
        if (-1 == typeId)
            return null;
        String table = resources.getTableName(typeId);
        if (table == null)
            return null;

        Cursor cursor = resources.getDatabase().query(table, new String[] {
                "X", "Y" },
                "_id = ?", new String[] { Integer.toString(recordId) }, null, null, null);
        try {
            if (cursor.moveToFirst())
                if (cursor.isNull(0) || cursor.isNull(1)) {
                    return null;
                } else {
                    // returned as { Y, X }
                    final double[] coordinates = new double[2];
                    coordinates[0] = cursor.getDouble(1);
                    coordinates[1] = cursor.getDouble(0);
                    return coordinates;
                }
        } finally {
            cursor.close();
        }
        return null;
    }

    @Override
    public int[] getRelatedIds(int layerId, int recordId, ProjectBase resources) {
        if (-1 == layerId)
            return null;
        int typeId = resources.getColumnWidth(layerId);
        if (-1 == typeId)
            return null;
        String typeTable = resources.getTableName(typeId);
        if (typeTable == null)
            return null;

        String otdel = null;
        // The otdel is found by joining PODOTDELI with the type table on IDENT, and a record with
        // no matching row gives null.
        Cursor cursor = resources.getDatabase().rawQuery("SELECT p.otdel FROM PODOTDELI p, " +
                        typeTable + " t WHERE p.IDENT = t.IDENT AND t._id = ?",
                new String[] { Integer.toString(recordId) });
        try {
            if (cursor.moveToFirst())
                otdel = cursor.getString(0);
            else
                return null;
        } finally {
            cursor.close();
        }

        int[] ids;
        // Every record of the type table whose PODOTDELI row has the same otdel is returned,
        // including the record that was passed in.
        cursor = resources.getDatabase().rawQuery("SELECT d._id FROM " + typeTable +
                " d, PODOTDELI p WHERE p.IDENT = d.IDENT AND p.otdel = ?", new String[] { otdel });
        try {
            if (cursor.getCount() == 0)
                return null;

            // The array is sized from the row count before iterating, so each row fills one slot
            // in order.
            ids = new int[cursor.getCount()];

            int n = 0;
            while (cursor.moveToNext()) {
                // A null _id leaves its slot at 0 but still advances n, so the positions stay
                // aligned with the rows.
                if (!cursor.isNull(0)) {
                    ids[n] = cursor.getInt(0);
                }
                n++;
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

}
