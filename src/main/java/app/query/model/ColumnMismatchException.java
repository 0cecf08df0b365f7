/*
 * Checked exception whose message reports the column count against the placeholder count.
 */
package app.query.model;

public class ColumnMismatchException extends Exception {
	public ColumnMismatchException(int placeholders, int columns) {
		super(String.format("Column count mismatch %d columns found for %d placeholders", columns, placeholders));
	}
}
