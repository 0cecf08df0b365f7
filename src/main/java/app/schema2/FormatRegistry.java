/*
 * Per-version format: its file type and schema lookup by table.
 */
package app.schema2;

import app.format.FileType;

public interface FormatRegistry {
    FileType getFileType();

    FieldSchema getSchema(String tableName);
}
