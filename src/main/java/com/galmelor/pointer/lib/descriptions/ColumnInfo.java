/*
 * Describes a column by its table name, key name and version number.
 */
package com.galmelor.pointer.lib.descriptions;

public interface ColumnInfo
{
    public String getTableName();

    public String getKeyName();

    public int getVersion();
}
