/*
 * Exposes the version 4 cadastre table schemas as a read-only map from upper-case table name to a
 * schema object, each built once when the class is initialised. getSchema upper-cases the
 * requested name before the lookup, so "address" and "ADDRESS" both give the AddressColumns
 * instance, an unknown name gives null, and a null name throws NullPointerException. Some schemas
 * read other schema fields while they are being built, which makes the declaration order here part
 * of the contract.
 */
package app.schema2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import app.format.FileType;
import app.resource.SqlDatabase;

/**
 * Cadastre format schema, version 4.00.
 */
public class CadFormatV4 extends ZemFormatBase {
    protected static final String[] tableNames = {
        "CADASTER", "LESO", "POCHKATEG", "REGPLAN", "SHEMI"
    };
    protected static final FieldSchema realEstateColumns = new PropertyFields();
    protected static final FieldSchema rightsColumns = new RightsFields();
    protected static final FieldSchema personsColumns = new AddressFields();
    protected static final FieldSchema buildingsColumns = new LegalRecordFields();
    protected static final FieldSchema apartmentsColumns = new ObjectColumns2();
    /**
     * This must stay above addressColumns, because AddressColumns reads this field's titles in its
     * constructor and static fields are assigned in textual order.
     */
    protected static final FieldSchema streetsColumns = new StreetColumns2();
    protected static final FieldSchema addressColumns = new AddressColumns();
    protected static final FieldSchema territoryColumns = new SimpleDateColumns();
    protected static final FieldSchema ordinancesColumns = new ExtendedDateColumns();
    protected static final FieldSchema issuersColumns = new DateRangeFormat();
    protected static final FieldSchema historyColumns = new IdentColumns2();
    protected static final FieldSchema easementsColumns = new ContractColumns();
    protected static final FieldSchema ownershipColumns = new PlotFields();
    protected static final FieldSchema documentsColumns = new RegistryFields();
    protected static final FieldSchema buildingRealEstateColumns = new BaseFields();
    protected static final FieldSchema subdivisionsColumns = new LegacyFieldSet();
    protected static final FieldSchema regulationsColumns = new FieldSet3();
    protected static final FieldSchema acquisitionsColumns = new DocFieldSet();
    protected static final FieldSchema unregisteredColumns = new RegistrationDateFields();
    protected static final FieldSchema categoriesColumns = new ExtendedDateFields();
    protected static final FieldSchema realEstateCategoryColumns = new LandCategoryFields();
    /**
     * Built last so that every column field above is already assigned; the map is unmodifiable, so
     * callers cannot add or replace tables.
     */
    protected static final Map<String, FieldSchema> tablesByName = getTableSchemas();

    private static Map<String, FieldSchema> getTableSchemas() {
        // Twenty-one entries, one per column field above, each keyed by the table name that
        // getSchema expects after upper-casing.
        Map<String, FieldSchema> map = new HashMap<>(21);
        map.put("POZEMLIMOTI", realEstateColumns);
        map.put("PRAVA", rightsColumns);
        map.put("PERSONS", personsColumns);
        map.put("SGRADI", buildingsColumns);
        map.put("APARTS", apartmentsColumns);
        map.put("ULIC", streetsColumns);
        map.put("ADDRESS", addressColumns);
        map.put("MESTNOSTI", territoryColumns);
        map.put("ZAPOVEDI", ordinancesColumns);
        map.put("IZDATELI", issuersColumns);
        map.put("HISTORY", historyColumns);
        map.put("SERVITUTI", easementsColumns);
        map.put("OGRPIMO", ownershipColumns);
        map.put("DOCS", documentsColumns);
        map.put("GORIMOTI", buildingRealEstateColumns);
        map.put("PODOTDELI", subdivisionsColumns);
        map.put("REGCONTURI", regulationsColumns);
        map.put("PRIMESTA", acquisitionsColumns);
        map.put("OTREGDANE", unregisteredColumns);
        map.put("KATEGORIA", categoriesColumns);
        map.put("IMOTKATEG", realEstateCategoryColumns);
        return Collections.unmodifiableMap(map);
    }

    public CadFormatV4(SqlDatabase database) {
        super(database);
    }

    @NotNull
    @Override
    public FileType getFileType() {
        return FileType.CAD;
    }

    @Override
    public FieldSchema getSchema(String tableName) {
        // Returns the shared schema instance held in the static map, the same object for every
        // CadFormatV4 and every call.
        return tablesByName.get(tableName.toUpperCase());
    }
}
