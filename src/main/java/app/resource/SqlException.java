/*
 * Checked exception with no fields of its own, declared by SqlDatabase.query.
 */
package app.resource;

public class SqlException extends Exception {
}
