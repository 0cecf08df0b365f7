package app.schema2;

import com.galmelor.pointer.lib.descriptions.TempDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.format.FileType;
import app.format.source.FormatSource;
import app.schema2.FieldSchema.KeyKind;

import static org.junit.Assert.*;

/** The schema lookups under feature info and search: the tables, fields and references of each ZEM version. */
@RunWith(RobolectricTestRunner.class)
public class ZemSchemaTest {
    private static final int ZEM_2_10 = 0x2000A;

    private static boolean isRef(KeyKind kind) {
        return KeyKind.REF_BUILT_IN == kind || KeyKind.REF_TABLE_FIELD == kind;
    }

    private static List<String> fields(FieldSchema schema) {
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < schema.getFieldCount(); i++) {
            fields.add(schema.getFieldName(i) + "|" + schema.getFieldTitle(i));
        }
        return fields;
    }

    /**
     * Every field of every table of each ZEM version answers its lookups, no two tables of a
     * version show the same fields but where one forwards to another, and in 2.x a table reference
     * names a table that holds the column.
     */
    @Test
    public void zemTablesAnswerTheirOwnFieldLookups() {
        Object[][] versions = {{0x20000, ZemFormat2Schema.schemasByName}, {ZEM_2_10, ZemFormat.formatsByName},
                {0x2000B, ZemFileFormat.schemas}, {0x30000, ZemFormat300.SCHEMAS_BY_NAME}, {0x30001, SchemaRegistry.schemas},
                {0x30002, SchemaRegistry.schemas}, {0x30003, ZemFormat3Schema.schemasByName}};
        for (Object[] version : versions) {
            int v = (int) version[0];
            FormatRegistry format = ZemFormatBase.create(FileType.ZEM, v, null);
            Map<List<String>, String> seen = new HashMap<>();
            for (String table : ((Map<String, FieldSchema>) version[1]).keySet()) {
                String at = Integer.toHexString(v) + " " + table;
                FieldSchema schema = format.getSchema(table.toLowerCase());
                for (int i = 0; i < schema.getFieldCount(); i++) {
                    assertNotNull(at + " " + i, schema.getFieldType(i));
                    schema.isHidden(i);
                    KeyKind kind = schema.getKeyKind(i);
                    if (isRef(kind)) {
                        assertNotNull(at + " " + i, schema.getRefTable(i));
                        assertNotNull(at + " " + i, schema.getRefColumn(i));
                    }
                    if (KeyKind.REF_TABLE_FIELD == kind && v < 0x30000) {
                        FieldSchema target = format.getSchema(schema.getRefTable(i));
                        String column = schema.getRefColumn(i) + "|";
                        assertNotNull(at + " " + i, target);
                        assertTrue(at + " " + i, fields(target).stream().anyMatch(f -> f.startsWith(column)));
                    }
                }
                // version 3's PROMENI forwards to SKICI's fields and keeps only its own hidden flags
                if (!"30003 PROMENI".equals(at))
                    assertNull(at + " has the fields of " + seen.get(fields(schema)), seen.put(fields(schema), table));
            }
        }
        // a restriction's type is the TYPEOGR list, not a contract's dates
        assertEquals("TYPEOGR", ZemFormatBase.create(FileType.ZEM, ZEM_2_10, null).getSchema("RESTRICTIONS").getRefTable(6));
    }

    /** Each built-in reference of the LESO tables opens its table and key in the shipped description database. */
    @Test
    public void zem210LesoReferencesJoinTheShippedDescriptions() throws Exception {
        FormatRegistry format = ZemFormatBase.create(FileType.ZEM, ZEM_2_10, null);
        assertTrue(format instanceof ZemFormat);
        TempDatabase store = new TempDatabase(FormatSource.resolve(ZEM_2_10, FileType.ZEM), RuntimeEnvironment.getApplication());
        try {
            for (String table : new String[]{"PODOTDELI", "PODOTDELI1", "WOODTYPE", "COMPOSITE", "SECTIONS"}) {
                FieldSchema schema = format.getSchema(table);
                for (int i = 0; i < schema.getFieldCount(); i++) {
                    if (KeyKind.REF_BUILT_IN == schema.getKeyKind(i)) {
                        // throws when the table or its key column is missing
                        store.openTable(schema.getRefTable(i), schema.getRefColumn(i)).findDescription(0);
                    }
                }
            }
            FieldSchema woodType = format.getSchema("WOODTYPE");
            assertEquals("Бял бор", store.openTable(woodType.getRefTable(4), woodType.getRefColumn(4)).findDescription(3));
        } finally {
            store.close();
        }
    }
}
