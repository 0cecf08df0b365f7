/*
 * Describes the CAD file type: it reports FileType.CAD and resolves table names to column schemas
 * through one static lookup table built once when the class loads. Callers reach a schema through
 * getSchema, which upper-cases the name before looking it up. Several entries reuse schema objects
 * held by ZemFormat2Schema and CadastreFormat2 rather than creating new ones.
 */
package app.schema2;

import app.format.FileType;
import app.resource.SqlDatabase;
import java.util.Collections;
import java.util.HashMap;
import org.jetbrains.annotations.NotNull;

public class CadFormat extends ZemFormatBase {

  protected static final String[] fileTypeNames = {"CADASTER", "SHEMI"};

  protected static final FieldSchema propertySchema = new ExtendedFormat();
  protected static final FieldSchema rightsSchema = new DocumentRecordFormat();
  protected static final FieldSchema personsSchema = new FirmColumns();
  protected static final FieldSchema issuersSchema = new RegistryColumns();
  protected static final FieldSchema buildingsSchema = new PropertyColumns();
  protected static final FieldSchema easementSchema = new PropertyColumnSchema();
  protected static final FieldSchema ogrSchema = new OwnerColumnSchema();
  protected static final FieldSchema servitutesSchema = new AreaColumnSchema();
  protected static final FieldSchema apartsSchema = new BuildingColumnSchema();

  /**
   * Keys are upper-case table names. The map is wrapped as unmodifiable once loaded, so any later
   * put throws UnsupportedOperationException.
   */
  protected static final java.util.Map<String, FieldSchema> schemasByName;

  static {
    // Reading ZemFormat2Schema.ulicSchema and the CadastreFormat2 fields below initializes those
    // classes while this map is built.
    java.util.Map<String, FieldSchema> mapLocalVar = new HashMap<>(13);

    mapLocalVar.put("POZEML_IMOTI", propertySchema);
    mapLocalVar.put("PRAVA", rightsSchema);
    mapLocalVar.put("PERSONS", personsSchema);
    mapLocalVar.put("IZDATELI", issuersSchema);
    mapLocalVar.put("SGRADI", buildingsSchema);
    mapLocalVar.put("ULIC", ZemFormat2Schema.ulicSchema);
    mapLocalVar.put("MESTNOSTI", CadastreFormat2.locationFormat);
    mapLocalVar.put("ZAPODOBR", easementSchema);

    mapLocalVar.put("CADRAJON", CadastreFormat2.districtFormat);
    mapLocalVar.put("OGRPIMO", ogrSchema);
    mapLocalVar.put("SERVITUTI", servitutesSchema);
    mapLocalVar.put("CADRAJON", CadastreFormat2.districtFormat);
    mapLocalVar.put("APARTS", apartsSchema);

    schemasByName = Collections.unmodifiableMap(mapLocalVar);
  }

  public CadFormat(SqlDatabase resource) {
    super(resource);
  }

  @Override
  public @NotNull FileType getFileType() {
    FileType result = FileType.CAD;
    return result;
  }

  @Override
  public FieldSchema getSchema(String tableName) {
    // Upper-casing lets "prava" find rightsSchema. An unknown name returns null rather than
    // throwing, and a null name throws NullPointerException from toUpperCase.
    return schemasByName.get(tableName.toUpperCase());
  }

}
