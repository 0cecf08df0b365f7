/*
 * Exposes a fixed set of version 1 cadastre table schemas, keyed by upper-case table name.
 * getSchema upper-cases the requested name and looks it up, returning null for an unknown name.
 * The schema objects are static, so every CadFormatV1 instance, and any class reading
 * personsColumns, shares the same instances.
 */
package app.schema2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import app.format.FileType;
import app.resource.SqlDatabase;

/**
 * Cadastre format schema, version 1.00.
 */
public class CadFormatV1 extends ZemFormatBase {
    protected static final String[] fileTypeNames = {
        "CADASTER"
    };
    protected static final FieldSchema imotiColumns = new OwnerColumns();
    protected static final FieldSchema sobstvenostColumns = new DocumentColumns2();
    protected static final FieldSchema personsColumns = new PersonColumns();
    protected static final FieldSchema sgradiColumns = new SgradiColumns();
    /**
     * This is declared after the four column fields because static initialisers run in textual
     * order; if it were moved above them, getTableSchemas would store nulls.
     */
    protected static final Map<String, FieldSchema> formatsByName = getTableSchemas();

    private static Map<String, FieldSchema> getTableSchemas() {
        Map<String, FieldSchema> map = new HashMap<>(5);
        map.put("IMOTI", imotiColumns);
        map.put("SOBSTVENOST", sobstvenostColumns);
        map.put("PERSONS", personsColumns);
        map.put("SGRADI", sgradiColumns);
        map.put("ULIC", ZemFormat2Schema.ulicSchema);
        return Collections.unmodifiableMap(map);
    }

    public CadFormatV1(SqlDatabase database) {
        super(database);
    }

    @NotNull
    @Override
    public FileType getFileType() {
        return FileType.CAD;
    }

    @Override
    public FieldSchema getSchema(String tableName) {
        return formatsByName.get(tableName.toUpperCase());
    }
}
