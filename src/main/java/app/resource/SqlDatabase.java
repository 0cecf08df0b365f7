/*
 * Runs SQL text, or a query with an argument array that returns a Cursor2 or throws SqlException.
 */
package app.resource;

public interface SqlDatabase {
    boolean execute(String sql);

    Cursor2 query(String sql, Object[] args) throws SqlException;
}
