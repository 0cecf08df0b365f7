/*
 * Describes the twelve columns of an ownership document table through parallel per-column arrays,
 * all read by position, so index 0 is IDENT in every array. Column 2 takes its name from the
 * persons schema and points into the PERSONS table. Column 3 is a built-in reference, and the
 * other columns are plain data. Name, type, title and key lookups do no range check, so an index
 * outside 0 to 11 fails with the array's own exception.
 */
package app.schema2;

/**
 * Колони на документите за собственост.
 */
final class DocumentColumns2 implements FieldSchema {

    final DataType[] types = { DataType.NUMERIC, DataType.INTEGER, DataType.NUMERIC, DataType.INTEGER,
            DataType.CHARACTER, DataType.DATE, DataType.INTEGER, DataType.INTEGER, DataType.CHARACTER,
            DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER };

    /**
     * This reads personsSchema while the object is being built, so that schema must already be
     * assigned by then. The owner column then carries the same name as column 0 of the persons
     * schema.
     */
    final String[] names = { "IDENT", "NOBEKT", ZemFormat2Schema.personsSchema.getFieldName(0), "NVIDD",
             "DOCNOM", "DOCDATE", "DOCID1", "DOCID2", "DOCTOM", "DOCREG", "DOCDEL", "NOMAP" };

    /**
     * These are the widths, in the same column order as names.
     */
    final int[] lengths = { 9, 3, 10, 1, 10, 8, 3, 3, 6, 6, 6, 20 };

    final String[] descriptions = {
        "Идентификатор на имот или сграда",             // IDENT
        "Номер на обект в сграда",                      // NOBEKT
        "ЕГН/БУЛСТАТ на собственик",                    // 2
        "Вид на документа",                             // NVIDD
        "Номер на документа",                           // DOCNOM
        "Дата на документа",                            // DOCDATE
        "Идеална част числител",                       // DOCID1
        "Идеална част знаменател",                     // DOCID2
        "Том на документа",                             // DOCTOM
        "Номер на регистър",                            // DOCREG
        "Номер на делото",                              // DOCDEL
        "Описание на обект, ако собствеността се отнася до апартамент, ателие, магазин, гараж и др." // NOMAP
    };

    @Override
    public int getFieldCount() {
        return names.length;
    }

    @Override
    public String getFieldName(int columnIndex) {
        return names[columnIndex];
    }

    @Override
    public DataType getFieldType(int fieldIndex) {
        return types[fieldIndex];
    }

    @Override
    public String getFieldTitle(int fieldIndex) {
        return descriptions[fieldIndex];
    }

    /**
     * These must stay aligned with names; for example, index 2 (owner) is REF_TABLE_FIELD and
     * index 3 (NVIDD) is REF_BUILT_IN.
     */
    final KeyKind[] keyKinds = new KeyKind[] {
            /* 0 */ KeyKind.KEY, /* 1 */ KeyKind.NOT_KEY, /* 2 */ KeyKind.REF_TABLE_FIELD, /* 3 */ KeyKind.REF_BUILT_IN,
            /* 4 */ KeyKind.NOT_KEY, /* 5 */ KeyKind.NOT_KEY, /* 6 */ KeyKind.NOT_KEY, /* 7 */ KeyKind.NOT_KEY,
            /* 8 */ KeyKind.NOT_KEY, /* 9 */ KeyKind.NOT_KEY, /* A */ KeyKind.NOT_KEY, /* B */ KeyKind.NOT_KEY,
    };

    @Override
    public KeyKind getKeyKind(int index) {
        return keyKinds[index];
    }

    @Override
    public String getRefColumn(int index) {
        // Only the owner column (2) and the document kind column (3) are references, and each
        // names the referenced column after itself; for example, index 3 gives NVIDD. Any other
        // index, including one out of range, throws IllegalArgumentException.
        if (2 == index || 3 == index)
            return getFieldName(index);
        else
            throw new IllegalArgumentException();
    }

    @Override
    public String getRefTable(int index) {
        // The owner column points to PERSONS, while the built-in kind column uses its own name,
        // NVIDD, as the table name.
        if (2 == index)
            return "PERSONS";
        else if (3 == index)
            return getFieldName(index);
        else
            throw new IllegalArgumentException();
    }

    @Override
    public boolean isHidden(int columIndex) {
        return false;
    }

}
