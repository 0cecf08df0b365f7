/*
 * ColumnInfo built from one label, which it reports as both the table name and the key name, with
 * -1 as its version; each item is tied to a SearchActivity.TableLoadTask.
 */
package com.galmelor.pointer.lib.ui;

import com.galmelor.pointer.lib.descriptions.ColumnInfo;

class SearchLabelItem implements ColumnInfo {
    final String label;
    final SearchActivity.TableLoadTask owner;

    SearchLabelItem(SearchActivity.TableLoadTask owner, String label) {
        this.owner = owner;
        this.label = label;
    }


    @Override
    public String getTableName() {
        return label;
    }

    @Override
    public String getKeyName() {
        return label;
    }

    @Override
    public int getVersion() {
        return -1;
    }
}
