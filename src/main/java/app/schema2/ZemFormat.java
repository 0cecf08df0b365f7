/*
 * Resolves ZEM-format table names to their field schemas. A static initializer fills a
 * name-to-schema map once per class load. The map mixes schemas held in ZemFormat2Schema with four
 * created here. getSchema upper-cases the requested name before the lookup, and database access
 * goes to ZemFormatBase through the constructor.
 */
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
     * These four fields are declared above the static block, so Java initializes them first and
     * the block stores non-null values. Natura2000Fields also reads podotdeli1Format from here.
     */
    protected static final FieldSchema compositeFormat = new ParcelFields();

    protected static final FieldSchema sectionsFormat = new ParticipantFieldSet();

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
        // All keys are upper case, so both imoti and IMOTI find the IMOTI schema. An unknown name
        // yields null, and a null name throws NullPointerException.
        return formatsByName.get(fileName.toUpperCase());
    }

    static {
        // Keys are upper-case table names and each must be unique, since a repeated put silently
        // replaces the earlier schema.
        final Map<String,FieldSchema> fms = new HashMap<String,FieldSchema>(32);

        fms.put("IMOTI",      ZemFormat2Schema.imotiSchema);
        fms.put("PERSONS",    ZemFormat2Schema.personsSchema);
        fms.put("SOBSTVENOST", ZemFormat2Schema.sobstvenostSchema);
        fms.put("ZEMIMOTI",   ZemFormat2Schema.zemimotiSchema);
        fms.put("DOCS",       ZemFormat2Schema.docsSchema);
        fms.put("RESTRICTIONS", ZemFormat2Schema.restrictionsSchema);
        fms.put("DOGOVORI",   ZemFormat2Schema.dogovoriSchema);
        fms.put("ACTS",       ZemFormat2Schema.actsSchema);
        fms.put("SERV",       ZemFormat2Schema.servSchema);
        fms.put("IPOTEKI",    ZemFormat2Schema.ipotekiSchema);
        fms.put("TEJESTI",    ZemFormat2Schema.tejestiSchema);
        fms.put("OGR",        ZemFormat2Schema.ogrSchema);
        fms.put("HISTORY",    ZemFormat2Schema.historySchema);
        fms.put("MESTNOSTI",  ZemFormat2Schema.mestnostiSchema);
        fms.put("NISKINIVA",  ZemFormat2Schema.niskinivaSchema);
        fms.put("PROTOCOL",   ZemFormat2Schema.protocolSchema);
        fms.put("REMARKS",    ZemFormat2Schema.remarksSchema);

        fms.put("DOCS1",      ZemFormat2Schema.docs1Schema);
        fms.put("IZDATELI",   ZemFormat2Schema.izdateliSchema);
        fms.put("OPERATORI",  ZemFormat2Schema.operatoriSchema);
        fms.put("PROTOCOL1",  ZemFormat2Schema.protocol1Schema);

        fms.put("DOCTYPE",    ZemFormat2Schema.doctypeSchema);
        fms.put("SGRADI",     ZemFormat2Schema.sgradiSchema);
        fms.put("ULIC",       ZemFormat2Schema.ulicSchema);
        fms.put("SKICI",      ZemFormat2Schema.skiciSchema);
        fms.put("PROMENI",    ZemFormat2Schema.promeniSchema);
        fms.put("GORIMOTI",   ZemFormat2Schema.gorimotiSchema);
        fms.put("PODOTDELI",  ZemFormat2Schema.podotdeliSchema);
        fms.put("SECTIONS",   sectionsFormat);
        fms.put("PODOTDELI1", podotdeli1Format);
        fms.put("WOODTYPE",   woodTypeFormat);
        fms.put("COMPOSITE",  compositeFormat);

        // The wrapper makes the published map read-only, so callers of getSchema cannot alter the
        // shared set of tables.
        formatsByName = Collections.unmodifiableMap(fms);
    }
}
