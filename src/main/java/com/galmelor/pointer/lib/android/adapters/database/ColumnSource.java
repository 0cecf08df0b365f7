package com.galmelor.pointer.lib.android.adapters.database;

/**
 * A set of features a column source must have in order to be matched against its corresponding target.
 */
public interface ColumnSource {

    /**
     * Returns the name of a source table.
     *
     * @return a source table name.
     */
    public String getTableName();

    /**
     * Returns the names of source columns.
     *
     * @return the names of source columns.
     */
    public String[] getColumnNames();

    /**
     * Returns the human readable name of the column source.
     *
     * @return the human-readable name of the column source.
     */
    public String getName();
}
