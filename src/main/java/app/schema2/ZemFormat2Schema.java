/*
 * Registers one FieldSchema per table of a ZEM file and answers lookups by table name. The schemas
 * are built once, as static fields in declaration order, and the static block then collects them
 * into an unmodifiable map, so getSchema only reads shared state. Several fields, such as
 * podotdeliSchema and skiciSchema, are also read by other classes in this package, so replacing
 * them changes those schemas too.
 */
package app.schema2;

import app.format.FileType;
import app.resource.SqlDatabase;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("JavadocReference")
public class ZemFormat2Schema extends ZemFormatBase {

    protected static final String[] fileNames = { "CADASTER", "LESO" };

    protected static final FieldSchema imotiSchema = new ParcelFormat();
    protected static final FieldSchema personsSchema = new PersonFormat();
    protected static final FieldSchema sobstvenostSchema = new DocumentFormat();
    protected static final FieldSchema zemimotiSchema = new PropertyColumns2();
    protected static final FieldSchema docsSchema = new DocumentColumns();
    protected static final FieldSchema restrictionsSchema = new ObjectColumns();
    protected static final FieldSchema dogovoriSchema = new ObjectFields();
    protected static final FieldSchema actsSchema = new NoteFields();
    protected static final FieldSchema servSchema = new ServiceFields();
    protected static final FieldSchema ipotekiSchema = new PersonDocSchema();
    protected static final FieldSchema tejestiSchema = new DocRegistrySchema();
    protected static final FieldSchema ogrSchema = new RestrictionSchema2();
    protected static final FieldSchema historySchema = new IdentifierColumnMeta();
    protected static final FieldSchema mestnostiSchema = new LocalityColumnMeta();
    protected static final FieldSchema niskinivaSchema = new PersonRegistryColumnMeta();
    protected static final FieldSchema protocolSchema = new ProtocolColumnMeta();
    protected static final FieldSchema remarksSchema = new RemarkSchema();
    protected static final FieldSchema docs1Schema = new DocumentSchema2();
    protected static final FieldSchema izdateliSchema = new PublisherSchema();
    protected static final FieldSchema operatoriSchema = new OperatorFormat();
    protected static final FieldSchema protocol1Schema = new AccessFormat();
    protected static final FieldSchema doctypeSchema = new DocumentTypeFormat();
    protected static final FieldSchema sgradiSchema = new IdentColumns();
    protected static final FieldSchema ulicSchema = new StreetColumns();
    protected static final FieldSchema skiciSchema = new OperatorColumns();
    protected static final FieldSchema promeniSchema = new DocumentColumnSchema();
    protected static final FieldSchema gorimotiSchema = new AreaPartColumnSchema();
    protected static final FieldSchema podotdeliSchema = new ParcelColumnSchema();
    /**
     * Assigned only in the static block below. It runs after every schema field above has been
     * created, because static initializers run in textual order.
     */
    protected static final Map<String, FieldSchema> schemasByName;

    static {
        // The initial capacity of 28 equals the number of entries put below.
        Map<String, FieldSchema> sm = new HashMap<>(28);
        sm.put("IMOTI", imotiSchema);
        sm.put("PERSONS", personsSchema);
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
        sm.put("MESTNOSTI", mestnostiSchema);
        sm.put("NISKINIVA", niskinivaSchema);
        sm.put("PROTOCOL", protocolSchema);
        sm.put("REMARKS", remarksSchema);
        sm.put("DOCS1", docs1Schema);
        sm.put("IZDATELI", izdateliSchema);
        sm.put("OPERATORI", operatoriSchema);
        sm.put("PROTOCOL1", protocol1Schema);
        sm.put("DOCTYPE", doctypeSchema);
        sm.put("SGRADI", sgradiSchema);
        sm.put("ULIC", ulicSchema);
        sm.put("SKICI", skiciSchema);
        sm.put("PROMENI", promeniSchema);
        sm.put("GORIMOTI", gorimotiSchema);
        // Keys are upper-case table names because getSchema upper-cases its argument; a key
        // containing lower-case letters could never be found.
        sm.put("PODOTDELI", podotdeliSchema);
        // Any attempt to modify the shared map through this field throws
        // UnsupportedOperationException.
        schemasByName = Collections.unmodifiableMap(sm);
    }

    /**
     * Only hands the database resource to ZemFormatBase; the schemas are static and shared by all
     * instances.
     */
    public ZemFormat2Schema(SqlDatabase resource) {
        super(resource);
    }

    @NotNull @Override
    public FileType getFileType() {
        // ZemFormat3Schema returns the same file type, so this value alone does not tell the two
        // registries apart.
        return FileType.ZEM;
    }

    @Override
    public FieldSchema getSchema(String fileName) {
        // Lookup is case-insensitive in effect: "docs" and "Docs" both find the DOCS schema. An
        // unknown name yields null, and a null name throws NullPointerException.
        return schemasByName.get(fileName.toUpperCase());
    }
}
