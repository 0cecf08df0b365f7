/*
 * Format registry for CAD files, delegating table schema lookups to the static name map in
 * CadastreFormat.
 */
package app.schema2;

import app.format.FileType;
import app.resource.SqlDatabase;
import org.jetbrains.annotations.NotNull;

public class CadFormat402 extends ZemFormatBase {
    public CadFormat402(SqlDatabase source) {
        super(source);
    }

    @Override
    @NotNull
    public FileType getFileType() {
        return FileType.CAD;
    }

    @Override
    public FieldSchema getSchema(String fieldName) {
        // A null name throws NullPointerException; unknown names give null.
        return CadastreFormat.schemasByName.get(fieldName.toUpperCase());
    }
}
