package app.schema2;

import app.format.FileType;
import app.resource.SqlDatabase;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

/**
 * ZEM файл формат, версия 2.10
 */
public class ZemFormat extends ZemFormatBase {
    /**
     * These four schemas are built here. They must stay above the static block, which runs after
     * them in textual order and would otherwise store nulls.
     */
    protected static final FieldSchema compositeFormat = new ParcelFields();

    protected static final FieldSchema sectionsFormat = new ParticipantFieldSet();

    /**
     * Natura2000Fields builds its first fields and its field count on this schema.
     */
    protected static final FieldSchema podotdeli1Format = new SoilFieldSchema();

    protected static final FieldSchema woodTypeFormat = new ForestFieldSchema();

    protected static final Map<String, FieldSchema> formatsByName;

    public ZemFormat(SqlDatabase db) {
        super(db);
    }

    @Override
    @NotNull
    public FileType getFileType() {
        return FileType.ZEM;
    }

    @Override
    public FieldSchema getSchema(String fileName) {
        // Keys are upper-case, so lookup ignores the caller's case. An unknown name returns null,
        // and a null name throws NullPointerException.
        return formatsByName.get(fileName.toUpperCase());
    }

    static {
        // One entry per table name, 32 in all. A repeated key would silently replace the earlier
        // schema.
        final Map<String,FieldSchema> fms = new HashMap<String,FieldSchema>(32);

        fms.put("IMOTI",      ZemTableSchemas.imotiSchema);
        fms.put("PERSONS",    ZemTableSchemas.personsSchema);
        fms.put("SOBSTVENOST", ZemTableSchemas.sobstvenostSchema);
        fms.put("ZEMIMOTI",   ZemTableSchemas.zemimotiSchema);
        fms.put("DOCS",       ZemTableSchemas.docsSchema);
        fms.put("RESTRICTIONS", ZemTableSchemas.restrictionsSchema);
        fms.put("DOGOVORI",   ZemTableSchemas.dogovoriSchema);
        fms.put("ACTS",       ZemTableSchemas.actsSchema);
        fms.put("SERV",       ZemTableSchemas.servSchema);
        fms.put("IPOTEKI",    ZemTableSchemas.ipotekiSchema);
        fms.put("TEJESTI",    ZemTableSchemas.tejestiSchema);
        fms.put("OGR",        ZemTableSchemas.ogrSchema);
        fms.put("HISTORY",    ZemTableSchemas.historySchema);
        fms.put("MESTNOSTI",  ZemTableSchemas.mestnostiSchema);
        fms.put("NISKINIVA",  ZemTableSchemas.niskinivaSchema);
        fms.put("PROTOCOL",   ZemTableSchemas.protocolSchema);
        fms.put("REMARKS",    ZemTableSchemas.remarksSchema);

        fms.put("DOCS1",      ZemTableSchemas.docs1Schema);
        fms.put("IZDATELI",   ZemTableSchemas.izdateliSchema);
        fms.put("OPERATORI",  ZemTableSchemas.operatoriSchema);
        fms.put("PROTOCOL1",  ZemTableSchemas.protocol1Schema);

        fms.put("DOCTYPE",    ZemTableSchemas.doctypeSchema);
        fms.put("SGRADI",     ZemTableSchemas.sgradiSchema);
        fms.put("ULIC",       ZemTableSchemas.ulicSchema);
        fms.put("SKICI",      ZemTableSchemas.skiciSchema);
        fms.put("PROMENI",    ZemTableSchemas.promeniSchema);
        fms.put("GORIMOTI",   ZemTableSchemas.gorimotiSchema);
        fms.put("PODOTDELI",  ZemTableSchemas.podotdeliSchema);
        fms.put("SECTIONS",   sectionsFormat);
        fms.put("PODOTDELI1", podotdeli1Format);
        fms.put("WOODTYPE",   woodTypeFormat);
        fms.put("COMPOSITE",  compositeFormat);

        // Read-only view. fms is a local, held nowhere else, so the mapping cannot change after
        // class initialisation.
        formatsByName = Collections.unmodifiableMap(fms);
    }
}
