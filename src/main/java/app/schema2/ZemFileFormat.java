/*
 * Supplies the ZEM file type and resolves a table name to its field schema through a static,
 * read-only map built once when the class loads. Lookups upper-case the requested name, so
 * matching ignores case, and a name missing from the map makes getSchema return null.
 */
package app.schema2;

import app.resource.SqlDatabase;
import app.format.FileType;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Формат ZEM с описанията на полетата на таблиците.
 */
public class ZemFileFormat extends ZemFormatBase {

    /**
     * @param db достъп до базата данни
     */
    public ZemFileFormat(SqlDatabase db) {
        super(db);
    }

    @Override
    public FileType getFileType() {
        return FileType.ZEM;
    }

    /**
     * Обект, съдържащ описанието на формата.
     *
     * @param fileName наименование на файла в базата данни
     * @return описание на формата
     */
    @Override
    public FieldSchema getSchema(String fileName) {
        // A null fileName throws NullPointerException here. Example: "imoti" and "Imoti" both find
        // the IMOTI entry.
        return schemas.get(fileName.toUpperCase());
    }

    /**
     * Static initialisers run in textual order, so this field is already set when the block below
     * stores it under PODOTDELI1.
     */
    protected final static FieldSchema fallbackSchema = new Natura2000Fields();

    protected static final Map<String, FieldSchema> schemas;

    static {
        // The map is filled in a temporary map and then wrapped, so no caller can add or remove
        // entries after initialisation; the 32 puts match the initial capacity given here.
        final Map<String, FieldSchema> tmp = new HashMap<>(32);
        tmp.put("IMOTI", ZemFormat2Schema.imotiSchema);
        tmp.put("PERSONS", ZemFormat2Schema.personsSchema);
        tmp.put("SOBSTVENOST", ZemFormat2Schema.sobstvenostSchema);
        tmp.put("ZEMIMOTI", ZemFormat2Schema.zemimotiSchema);
        tmp.put("DOCS", ZemFormat2Schema.docsSchema);
        tmp.put("RESTRICTIONS", ZemFormat2Schema.restrictionsSchema);
        tmp.put("DOGOVORI", ZemFormat2Schema.dogovoriSchema);
        tmp.put("ACTS", ZemFormat2Schema.actsSchema);
        tmp.put("SERV", ZemFormat2Schema.servSchema);
        tmp.put("IPOTEKI", ZemFormat2Schema.ipotekiSchema);
        tmp.put("TEJESTI", ZemFormat2Schema.tejestiSchema);
        tmp.put("OGR", ZemFormat2Schema.ogrSchema);
        tmp.put("HISTORY", ZemFormat2Schema.historySchema);
        tmp.put("MESTNOSTI", ZemFormat2Schema.mestnostiSchema);
        tmp.put("NISKINIVA", ZemFormat2Schema.niskinivaSchema);
        tmp.put("PROTOCOL", ZemFormat2Schema.protocolSchema);
        tmp.put("REMARKS", ZemFormat2Schema.remarksSchema);
        tmp.put("DOCS1", ZemFormat2Schema.docs1Schema);
        tmp.put("IZDATELI", ZemFormat2Schema.izdateliSchema);
        tmp.put("OPERATORI", ZemFormat2Schema.operatoriSchema);
        tmp.put("PROTOCOL1", ZemFormat2Schema.protocol1Schema);
        tmp.put("DOCTYPE", ZemFormat2Schema.doctypeSchema);
        tmp.put("SGRADI", ZemFormat2Schema.sgradiSchema);
        tmp.put("ULIC", ZemFormat2Schema.ulicSchema);
        tmp.put("SKICI", ZemFormat2Schema.skiciSchema);
        tmp.put("PROMENI", ZemFormat2Schema.promeniSchema);
        tmp.put("GORIMOTI", ZemFormat2Schema.gorimotiSchema);
        tmp.put("PODOTDELI", ZemFormat2Schema.podotdeliSchema);
        // The last four entries come from ZemFormat instead of ZemFormat2Schema, and PODOTDELI1
        // uses the local fallbackSchema.
        tmp.put("SECTIONS", ZemFormat.sectionsFormat);
        tmp.put("PODOTDELI1", fallbackSchema);
        tmp.put("WOODTYPE", ZemFormat.woodTypeFormat);
        tmp.put("COMPOSITE", ZemFormat.compositeFormat);
        schemas = Collections.unmodifiableMap(tmp);
    }
}
