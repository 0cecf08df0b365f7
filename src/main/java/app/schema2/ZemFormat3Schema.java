/*
 * Registers the field schemas of a ZEM table layout by table name, built the same way as
 * ZemFormat2Schema's registry but with one more table, HISTORY1, for 29 entries. Most entries are
 * schema objects created here. The rest are instances owned by ZemFormat2Schema or ZemFormat300,
 * so those tables share one description across registries.
 */
package app.schema2;

import app.format.FileType;
import app.resource.SqlDatabase;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("JavadocReference")
public class ZemFormat3Schema extends ZemFormatBase {

    /**
     * These fields share names with ZemFormat2Schema's fields but are separate objects, since this
     * class extends ZemFormatBase and not ZemFormat2Schema.
     */
    protected static final FieldSchema imotiSchema = new DelegatedColumns();
    protected static final FieldSchema sobstvenostSchema = new ForwardingPropertySchema();
    protected static final FieldSchema zemimotiSchema = new ZemImotiDelegateFormat();
    protected static final FieldSchema docsSchema = new DocDelegateFormat();
    protected static final FieldSchema restrictionsSchema = new RestrictionsSchemaColumns();
    protected static final FieldSchema dogovoriSchema = new ExtendedDocumentColumns();
    protected static final FieldSchema actsSchema = new ActsSchemaColumns();
    protected static final FieldSchema servSchema = new PlotDelegateFields();
    protected static final FieldSchema ipotekiSchema = new ObjectDelegateFields();
    protected static final FieldSchema tejestiSchema = new DelegatingColumnMetaK();
    protected static final FieldSchema ogrSchema = new DelegatingColumnMetaL();
    protected static final FieldSchema historySchema = new DelegatingColumnMetaR();
    protected static final FieldSchema niskinivaSchema = new SchemaDelegateM();
    protected static final FieldSchema protocolSchema = new SchemaDelegateS();
    protected static final FieldSchema remarksSchema = new SchemaDelegateT();
    protected static final FieldSchema docs1Schema = new CatalogPrimaryProxy();
    protected static final FieldSchema protocol1Schema = new CatalogSecondaryProxy();
    protected static final FieldSchema sgradiSchema = new MainFormatProxy();
    /**
     * Reading this field initializes ZemFormat2Schema, which builds all 28 of its schemas and its
     * map before this class continues.
     */
    protected static final FieldSchema skiciSchema = ZemFormat2Schema.skiciSchema;
    protected static final FieldSchema promeniSchema = new DelegatedRegistryColumns();
    protected static final FieldSchema gorimotiSchema = new ForwardingGorimotiSchema();
    protected static final FieldSchema podotdeliSchema = new ForwardingPodotdeliSchema();
    protected static final FieldSchema history1Schema = new ForwardingHistory1Schema();
    protected static final Map<String, FieldSchema> schemasByName;

    static {
        // The capacity of 29 equals the number of entries put below; keys must stay upper-case to
        // match getSchema.
        Map<String, FieldSchema> sm = new HashMap<>(29);
        sm.put("IMOTI", imotiSchema);
        // PERSONS and DOCTYPE come from ZemFormat300, so reading them initializes that class too.
        sm.put("PERSONS", ZemFormat300.personsSchema);
        sm.put("SOBSTVENOST", sobstvenostSchema);
        sm.put("ZEMIMOTI", zemimotiSchema);
        sm.put("DOCS", docsSchema);
        sm.put("RESTRICTIONS", restrictionsSchema);
        sm.put("DOGOVORI", dogovoriSchema);
        sm.put("ACTS", actsSchema);
        sm.put("SERV", servSchema);
        sm.put("IPOTEKI", ipotekiSchema);
        sm.put("TEJESTI", tejestiSchema);
        sm.put("OGR", ogrSchema);
        sm.put("HISTORY", historySchema);
        // MESTNOSTI, IZDATELI, OPERATORI and ULIC, like SKICI, use ZemFormat2Schema's objects
        // unchanged.
        sm.put("MESTNOSTI", ZemFormat2Schema.mestnostiSchema);
        sm.put("NISKINIVA", niskinivaSchema);
        sm.put("PROTOCOL", protocolSchema);
        sm.put("REMARKS", remarksSchema);
        sm.put("DOCS1", docs1Schema);
        sm.put("IZDATELI", ZemFormat2Schema.izdateliSchema);
        sm.put("OPERATORI", ZemFormat2Schema.operatoriSchema);
        sm.put("PROTOCOL1", protocol1Schema);
        sm.put("DOCTYPE", ZemFormat300.doctypeSchema);
        sm.put("SGRADI", sgradiSchema);
        sm.put("ULIC", ZemFormat2Schema.ulicSchema);
        sm.put("SKICI", skiciSchema);
        sm.put("PROMENI", promeniSchema);
        sm.put("GORIMOTI", gorimotiSchema);
        sm.put("PODOTDELI", podotdeliSchema);
        // The one table name that ZemFormat2Schema's registry lacks.
        sm.put("HISTORY1", history1Schema);
        schemasByName = Collections.unmodifiableMap(sm);
    }

    public ZemFormat3Schema(SqlDatabase resource) {
        // Passes the database resource to ZemFormatBase; the registry itself is static.
        super(resource);
    }

    @NotNull
    @Override
    public FileType getFileType() {
        // Returns the same value as ZemFormat2Schema, so callers cannot separate the two by file
        // type.
        return FileType.ZEM;
    }

    @Override
    public FieldSchema getSchema(String fileName) {
        // Same lookup as in ZemFormat2Schema: the name is upper-cased, an unknown name yields
        // null, and a null name throws NullPointerException.
        return schemasByName.get(fileName.toUpperCase());
    }
}
