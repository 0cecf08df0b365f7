/*
 * Presents a search result's layer as column info. Both the table name and the key name are the
 * layer's directory, and the version is always -1.
 */
package com.galmelor.pointer.lib.ui;

import app.layer.cache.LayerInfo;

import com.galmelor.pointer.lib.descriptions.ColumnInfo;

class SearchResultItem implements ColumnInfo {
    final SearchActivity activity;
    final LayerInfo item;

    SearchResultItem(final SearchActivity activity, final LayerInfo item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public String getTableName() {
        return item.getDirectory();
    }

    @Override
    public String getKeyName() {
        return item.getDirectory();
    }

    @Override
    public int getVersion() {
        return -1;
    }
}
