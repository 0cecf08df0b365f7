/*
 * ZEM format version 3.00, which create builds for the packed version 196608. A static initialiser
 * builds the table schemas once per class, mixing sixteen objects of its own with thirteen shared
 * ones read from ZemFormat2Schema, and freezes them in a 29-entry map keyed by upper-case table
 * name. getSchema upper-cases its argument and looks it up there; the database passed to the
 * constructor is only handed on to ZemFormatBase.
 */
package app.schema2;

import app.format.FileType;
import app.resource.SqlDatabase;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

public class ZemFormat300 extends ZemFormatBase {
    /**
     * Protected static: shared by all instances and visible to subclasses and the package.
     */
    protected static final FieldSchema personsSchema;
    protected static final FieldSchema propertySchema;
    protected static final FieldSchema zemImotiSchema;
    protected static final FieldSchema docsSchema;
    protected static final FieldSchema restrictionsSchema;
    protected static final FieldSchema contractsSchema;
    protected static final FieldSchema actsSchema;
    protected static final FieldSchema mortgageSchema;
    protected static final FieldSchema tejestiSchema;
    protected static final FieldSchema ogrSchema;
    protected static final FieldSchema niskinivaSchema;
    protected static final FieldSchema docs1Schema;
    protected static final FieldSchema protocol1Schema;
    protected static final FieldSchema doctypeSchema;
    protected static final FieldSchema history1Schema;
    protected static final FieldSchema historySchema;
    /**
     * Read-only after class initialisation; lookups from every instance see the same map.
     */
    protected static final Map<String, FieldSchema> SCHEMAS_BY_NAME;

    public ZemFormat300(SqlDatabase source) {
        super(source);
    }

    @Override
    @NotNull
    public FileType getFileType() {
        return FileType.ZEM;
    }

    @Override
    public FieldSchema getSchema(String tableName) {
        // Unknown table names return null and a null name throws NullPointerException, so callers
        // must handle both.
        return SCHEMAS_BY_NAME.get(tableName.toUpperCase());
    }

    static {
        // Runs once, before first use of the class; reading ZemFormat2Schema fields below forces
        // that class to initialise first.
        personsSchema = new EntityDelegateColumns();
        propertySchema = new FieldDelegateColumns();
        zemImotiSchema = new CadastralMapColumns();
        docsSchema = new RegistrationSchema();
        restrictionsSchema = new DelegatingSchema();
        contractsSchema = new ContractSchema();
        actsSchema = new ParcelIdentSchemaDelegate();
        mortgageSchema = new DelegatingPropertySchema();
        tejestiSchema = new DelegatingOwnerSchema();
        ogrSchema = new DistanceFields();
        niskinivaSchema = new HistoryFields();
        docs1Schema = new DelegatingFields();
        protocol1Schema = new Protocol1ForwardingColumns();
        doctypeSchema = new DoctypeForwardingColumns();
        history1Schema = new OldPropertyColumns();
        historySchema = new DelegatingColumns();
        // Initial capacity equals the 29 entries put below.
        Map<String, FieldSchema> schemas = new HashMap<>(29);
        // Thirteen tables reuse ZemFormat2Schema objects directly rather than a local instance.
        schemas.put("IMOTI", ZemFormat2Schema.imotiSchema);
        schemas.put("PERSONS", personsSchema);
        schemas.put("SOBSTVENOST", propertySchema);
        schemas.put("ZEMIMOTI", zemImotiSchema);
        schemas.put("DOCS", docsSchema);
        schemas.put("RESTRICTIONS", restrictionsSchema);
        schemas.put("DOGOVORI", contractsSchema);
        // ACTS, IPOTEKI and TEJESTI use local wrappers that forward to ZemFormat2Schema's
        // actsSchema, ipotekiSchema and tejestiSchema.
        schemas.put("ACTS", actsSchema);
        schemas.put("SERV", ZemFormat2Schema.servSchema);
        schemas.put("IPOTEKI", mortgageSchema);
        schemas.put("TEJESTI", tejestiSchema);
        schemas.put("OGR", ogrSchema);
        schemas.put("HISTORY", historySchema);
        schemas.put("MESTNOSTI", ZemFormat2Schema.mestnostiSchema);
        schemas.put("NISKINIVA", niskinivaSchema);
        schemas.put("PROTOCOL", ZemFormat2Schema.protocolSchema);
        schemas.put("REMARKS", ZemFormat2Schema.remarksSchema);
        schemas.put("DOCS1", docs1Schema);
        schemas.put("IZDATELI", ZemFormat2Schema.izdateliSchema);
        schemas.put("OPERATORI", ZemFormat2Schema.operatoriSchema);
        schemas.put("PROTOCOL1", protocol1Schema);
        schemas.put("DOCTYPE", doctypeSchema);
        schemas.put("SGRADI", ZemFormat2Schema.sgradiSchema);
        schemas.put("ULIC", ZemFormat2Schema.ulicSchema);
        schemas.put("SKICI", ZemFormat2Schema.skiciSchema);
        schemas.put("PROMENI", ZemFormat2Schema.promeniSchema);
        schemas.put("GORIMOTI", ZemFormat2Schema.gorimotiSchema);
        schemas.put("PODOTDELI", ZemFormat2Schema.podotdeliSchema);
        schemas.put("HISTORY1", history1Schema);
        // Wrapped unmodifiable so callers cannot add or replace tables; a put attempt throws
        // UnsupportedOperationException.
        SCHEMAS_BY_NAME = Collections.unmodifiableMap(schemas);
    }
}
