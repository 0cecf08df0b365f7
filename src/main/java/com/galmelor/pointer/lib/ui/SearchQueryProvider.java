/*
 * Supplies cursors for the search suggestion filter. With no constraint it runs the
 * SuggestionLoadTask's stored sql again; otherwise it lists the distinct values of the selected
 * field in the chosen layer's table that start with the typed text.
 */
package com.galmelor.pointer.lib.ui;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

class SearchQueryProvider implements FilterQueryProvider {
    final SearchActivity activity;
    final SearchActivity.SuggestionLoadTask queryHolder;

    SearchQueryProvider(SearchActivity.SuggestionLoadTask queryHolder, SearchActivity activity) {
        this.queryHolder = queryHolder;
        this.activity = activity;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        if (null == constraint) {
            return activity.project.getDatabase().rawQuery(queryHolder.sql, null);
        } else {
            // The text is bound with a trailing %, so typing "ab" matches values that begin with
            // "ab". The value is aliased as both _id and description because cursor adapters
            // require an _id column, and typeof reports its SQLite storage type.
            return activity.project
                    .getDatabase().rawQuery("SELECT "
                                    + activity.layer.getTableName() + "." + activity.selectedField + " AS _id, "
                                    + activity.layer.getTableName() + "." + activity.selectedField + " AS description, typeof(" + activity.selectedField + ") "
                                    + "FROM " + activity.layer.getTableName() + " "
                                    + "WHERE description LIKE ? "
                                    + "GROUP BY description "
                                    + "ORDER BY description",
                            new String[]{constraint.toString() + "%"});
        }
    }
}
