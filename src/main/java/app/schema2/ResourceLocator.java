/*
 * Resolves a resource path, like create's .zn paths, to a SqlDatabase.
 */
package app.schema2;

import app.resource.SqlDatabase;

public interface ResourceLocator {
    public SqlDatabase resolve(String probe);
}
