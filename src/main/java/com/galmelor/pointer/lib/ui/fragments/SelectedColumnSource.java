/*
 * ColumnSource holding a table name and the columns chosen in SelectColumnsFragment. getName
 * returns the table name given at construction, while getTableName returns null; the column array
 * is returned as stored.
 */
package com.galmelor.pointer.lib.ui.fragments;

class SelectedColumnSource implements com.galmelor.pointer.lib.android.adapters.database.ColumnSource {
    SelectedColumnSource(SelectColumnsFragment ownerFragment, String tableName, String[] columnNames) {
        fragment = ownerFragment;
        name = tableName;
        this.columnNames = columnNames;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTableName() {
        return null;
    }

    final SelectColumnsFragment fragment;
    final String name;
    final String[] columnNames;
}
