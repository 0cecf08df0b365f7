/*
 * Ties a ZemFormatBase over an SqlDatabase to the ZEM file type and picks each file's column
 * schema by name from SchemaRegistry.schemas.
 */
package app.schema2;

import app.format.FileType;
import app.resource.SqlDatabase;
import org.jetbrains.annotations.NotNull;

public class ZemFormatValidator extends ZemFormatBase {
    public ZemFormatValidator(final SqlDatabase db) {
        super(db);
    }
    @NotNull
    @Override
    public FileType getFileType() {
        return FileType.ZEM;
    }

    @Override
    public FieldSchema getSchema(String fileName) {
        // The name is upper-cased before the lookup, so a null name throws NullPointerException.
        return SchemaRegistry.schemas.get(fileName.toUpperCase());
    }
}
