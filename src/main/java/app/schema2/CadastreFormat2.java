/*
 * Maps cadastral table names to their column schemas for format 2.00 and reports the CAD file
 * type. Each schema is created once in a static field. The static block then registers the schemas
 * under upper-case table names in a read-only map, which getSchema searches case-insensitively.
 * Other schemas in this package read these static fields directly; for example, ExtendedFormat
 * builds on propertyFormat and DocumentRecordFormat builds on ownershipFormat.
 */
package app.schema2;

import app.format.FileType;
import app.resource.SqlDatabase;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

/**
 * Cadastre Format 2.00 Metadata
 *
 */
public class CadastreFormat2 extends ZemFormatBase {
    protected final static String[] tableNames = new String[]{"CADASTER", "REGPLAN", "POCHKATEG"};

    protected final static FieldSchema propertyFormat = new LocationSchema();

    /**
     * DocumentRecordFormat forwards most of its columns to this schema, some at a shifted index.
     */
    protected final static FieldSchema ownershipFormat = new ExtendedColumnMeta();

    protected final static FieldSchema personFormat = new LocationRefColumnMeta();

    protected final static FieldSchema buildingFormat = new DelegatingColumnMetaG();

    protected final static FieldSchema landFormat = new LandCategoryColumnMeta();

    protected final static FieldSchema encumbranceFormat = new PropertyKeySchema();

    protected final static FieldSchema easementFormat = new ServiceSchema();

    protected final static FieldSchema locationFormat = new NameSchema();

    protected final static FieldSchema districtFormat = new ZoneSchema();

    protected final static FieldSchema contourFormat = new DocumentSchema();

    protected final static FieldSchema measureCodeFormat = new PublicEventSchema();

    protected final static FieldSchema protectedAreaFormat = new RestrictionSchema();
    protected final static FieldSchema premiseFormat = new ZemDocSchema();
    protected final static FieldSchema regionFormat = new RegulationPlanSchema();
    protected final static FieldSchema otherDataFormat = new ParcelIdentSchema();
    protected final static FieldSchema seizureFormat = new ContourAreaSchema();
    protected final static FieldSchema categoryFormat = new LandCategorySchema();
    protected final static FieldSchema propertyCategoryFormat = new PropertyCategorySchema();

    /**
     * Table schemas by table name
     */
    protected final static Map<String, FieldSchema> formatsByName;

    static {
        // The static fields above are initialised first, in declaration order, so every value put
        // here is already set. A capacity of 19 becomes a table of 32 with a resize threshold of
        // 24 at the default load factor, so all 19 entries go in without rehashing.
        Map map = new HashMap<String, FieldSchema>(19);
        map.put("IMOTI", propertyFormat);
        map.put("SOBSTVENOST", ownershipFormat);
        map.put("PERSONS", personFormat);
        map.put("SGRADI", buildingFormat);
        map.put("ULIC", ZemFormat2Schema.ulicSchema);
        map.put("ZEMIMOTI", landFormat);
        map.put("OGRPIMO", encumbranceFormat);
        map.put("SERVITUTI", easementFormat);
        map.put("MESTNOSTI", locationFormat);
        map.put("CADRAJON", districtFormat);
        map.put("REGCONTURI", contourFormat);
        map.put("CODMER", measureCodeFormat);
        map.put("ZAPOVEDI", protectedAreaFormat);
        map.put("PRIMESTA", premiseFormat);
        map.put("REGRAJON", regionFormat);
        map.put("OTREGDANE", otherDataFormat);
        map.put("SECHENIA", seizureFormat);
        map.put("KATEGORIA", categoryFormat);
        map.put("IMOTKATEG", propertyCategoryFormat);
        // Wrapped read-only, so every caller of getSchema shares the map but none can add or
        // replace a table schema.
        formatsByName = Collections.unmodifiableMap(map);
    }

    /**
     * Passes the database to ZemFormatBase; the schemas are static, so all instances share them.
     */
    public CadastreFormat2(SqlDatabase database) {
        super(database);
    }

    /**
     * Upper-cases the name, so "imoti" and "IMOTI" find the same schema. An unknown name yields
     * null, and a null name throws NullPointerException.
     */
    @Override
    public FieldSchema getSchema(String tableName) {
        return formatsByName.get(tableName.toUpperCase());
    }

    @NotNull
    @Override
    public FileType getFileType() {
        return FileType.CAD;
    }
}
