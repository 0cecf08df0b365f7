/*
 * Resolves a table name to the field schema that describes its columns, for the CAD file type, on
 * top of a format base built around a SQL database. A static initializer fills a name-to-schema
 * map once, when the class loads. Most entries reuse column schemas from CadFormatV4. Two entries
 * use this class's own PropertyAreaSchema and GuardZoneSchema instances. getSchema upper-cases the
 * requested name before the lookup, so callers may pass any letter case.
 */
package app.schema2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import app.format.FileType;
import app.resource.SqlDatabase;

public class CadastreFormat extends ZemFormatBase {
  protected static final String[] tableNames = new String[] {
    "CADASTER", "LESO", "POCHKATEG", "REGPLAN", "SHEMI", "MORBRIAG"
  };
  /**
   * Java runs static initializers in text order, so this field and the next are assigned before
   * the static block below registers them under OGRPIMO and ZONI_ZUCK.
   */
  protected static final FieldSchema propertyAreaSchema = new PropertyAreaSchema();
  protected static final FieldSchema guardZoneSchema = new GuardZoneSchema();
  /**
   * Holds an unmodifiable view, so callers of getSchema cannot add or replace entries.
   */
  protected static final Map<String, FieldSchema> schemasByName;

  public CadastreFormat(SqlDatabase database) {
    super(database);
  }

  @Override
  public @NotNull FileType getFileType() {
    return FileType.CAD;
  }

  @Override
  public FieldSchema getSchema(String tableName) {
    // A null name throws NullPointerException from toUpperCase. A name that is not a key returns
    // null, because HashMap.get does. For example, "prava" becomes "PRAVA" and finds the rights
    // columns.
    return schemasByName.get(tableName.toUpperCase());
  }

  static {
    Map<String, FieldSchema> schemas;
    // There are 22 puts below. A capacity of 22 rounds up to 32 buckets with a resize threshold of
    // 24 at the default 0.75 load factor, so the map never rehashes while it is filled.
    schemas = new HashMap<String, FieldSchema>(22);
    schemas.put("POZEMLIMOTI", CadFormatV4.realEstateColumns);
    schemas.put("PRAVA", CadFormatV4.rightsColumns);
    schemas.put("PERSONS", CadFormatV4.personsColumns);
    schemas.put("SGRADI", CadFormatV4.buildingsColumns);
    schemas.put("APARTS", CadFormatV4.apartmentsColumns);
    schemas.put("ULIC", CadFormatV4.streetsColumns);
    schemas.put("ADDRESS", CadFormatV4.addressColumns);
    schemas.put("MESTNOSTI", CadFormatV4.territoryColumns);
    schemas.put("ZAPOVEDI", CadFormatV4.ordinancesColumns);
    schemas.put("IZDATELI", CadFormatV4.issuersColumns);
    schemas.put("HISTORY", CadFormatV4.historyColumns);
    schemas.put("SERVITUTI", CadFormatV4.easementsColumns);
    schemas.put("OGRPIMO", propertyAreaSchema);
    schemas.put("DOCS", CadFormatV4.documentsColumns);
    schemas.put("GORIMOTI", CadFormatV4.buildingRealEstateColumns);
    schemas.put("PODOTDELI", CadFormatV4.subdivisionsColumns);
    schemas.put("REGCONTURI", CadFormatV4.regulationsColumns);
    schemas.put("PRIMESTA", CadFormatV4.acquisitionsColumns);
    schemas.put("OTREGDANE", CadFormatV4.unregisteredColumns);
    schemas.put("KATEGORIA", CadFormatV4.categoriesColumns);
    schemas.put("IMOTKATEG", CadFormatV4.realEstateCategoryColumns);
    schemas.put("ZONI_ZUCK", guardZoneSchema);
    // Publishes the map only after every entry has been added.
    schemasByName = Collections.unmodifiableMap(schemas);
  }

}
