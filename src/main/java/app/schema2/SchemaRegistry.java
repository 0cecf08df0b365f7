/*
 * Maps upper-case table names to their field schemas for the ZEM file type. A static block fills
 * the table once, from the ZemFormat2Schema and ZemFormat300 schemas plus two local wrappers.
 * getSchema then looks a name up regardless of its case. The map is wrapped as unmodifiable, so
 * its entries cannot change after class initialization.
 */
package app.schema2;

import app.resource.SqlDatabase;
import app.format.FileType;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SchemaRegistry extends ZemFormatBase {
    /**
     * Shared single instances of the two local wrappers, registered below for DOCS and DOGOVORI.
     */
    protected final static FieldSchema extendedDocSchema = new ExtendedDocSchema();
    protected final static FieldSchema shiftedSchema = new ShiftedSchema();
    protected final static Map<String, FieldSchema> schemas;
    static {
        // Sized for the 29 entries put below.
        Map<String, FieldSchema> schs = new HashMap<String, FieldSchema>( 29 );

        schs.put( "IMOTI", ZemFormat2Schema.imotiSchema );
        schs.put( "PERSONS", ZemFormat300.personsSchema );
        schs.put( "SOBSTVENOST", ZemFormat300.propertySchema );
        schs.put( "ZEMIMOTI", ZemFormat300.zemImotiSchema );
        schs.put( "DOCS", extendedDocSchema );
        schs.put( "RESTRICTIONS", ZemFormat300.restrictionsSchema );
        schs.put( "DOGOVORI", shiftedSchema );
        schs.put( "ACTS", ZemFormat300.actsSchema );
        schs.put( "SERV", ZemFormat2Schema.servSchema );
        schs.put( "IPOTEKI", ZemFormat300.mortgageSchema );
        schs.put( "TEJESTI", ZemFormat300.tejestiSchema );
        schs.put( "OGR", ZemFormat300.ogrSchema );
        schs.put( "HISTORY", ZemFormat300.historySchema );
        schs.put( "MESTNOSTI", ZemFormat2Schema.mestnostiSchema );

        schs.put( "NISKINIVA", ZemFormat300.niskinivaSchema );
        schs.put( "PROTOCOL", ZemFormat2Schema.protocolSchema );
        schs.put( "REMARKS", ZemFormat2Schema.remarksSchema );
        schs.put( "DOCS1", ZemFormat300.docs1Schema );
        schs.put( "IZDATELI", ZemFormat2Schema.izdateliSchema );
        schs.put( "OPERATORI", ZemFormat2Schema.operatoriSchema );
        schs.put( "PROTOCOL1", ZemFormat300.protocol1Schema );
        schs.put( "DOCTYPE", ZemFormat300.doctypeSchema );
        schs.put( "SGRADI", ZemFormat2Schema.sgradiSchema );
        schs.put( "ULIC", ZemFormat2Schema.ulicSchema );
        schs.put( "SKICI", ZemFormat2Schema.skiciSchema );
        schs.put( "PROMENI", ZemFormat2Schema.promeniSchema );
        schs.put( "GORIMOTI", ZemFormat2Schema.gorimotiSchema );
        schs.put( "PODOTDELI", ZemFormat2Schema.podotdeliSchema );
        schs.put( "HISTORY1", ZemFormat300.history1Schema );

        schemas = Collections.unmodifiableMap( schs );
    }

    public SchemaRegistry(final SqlDatabase db) {
        super(db);
    }

    @Override
    public FileType getFileType() {
        return FileType.ZEM;
    }

    @Override
    public FieldSchema getSchema(final String table_name) {
        // The name is upper-cased first, so "docs" finds the DOCS entry. An unknown name gets null
        // from the map, and a null name throws NullPointerException at toUpperCase.
        final FieldSchema schema = schemas.get(table_name.toUpperCase());
        return schema;
    }
}
