/*
 * Checked exception that getEntry throws when a feature has no stored entry.
 */
package cache;

public class QueryResultNotFoundException extends Exception {
	public QueryResultNotFoundException(int featureId) {
		super("Query result can't be found for feature id: " + Integer.toString(featureId));
	}
}
