/*
 * Describes a fifteen-field rights record kept in four parallel arrays that the constructor fills,
 * partly with names and titles read from other schemas. Key and reference lookups pick out five
 * referencing fields: fields 1, 7 and 8 refer to built-in lookups named after themselves, field 2
 * refers to PERSONS and field 3 to DOCS. Every other valid field is plain data, and no field is
 * marked as a key.
 */
package app.schema2;

final class RightsFields implements FieldSchema {
    final DataType[] types;
    final String[] names;
    final int[] lengths;
    final String[] descriptions;

    /**
     * Reads other schema objects when an instance is built, so they must exist first; the arrays
     * must keep fifteen entries in matching order, since one index reads all of them.
     */
    RightsFields() {
        types = new DataType[]{DataType.CHARACTER, DataType.INTEGER, DataType.CHARACTER, DataType.LONG, DataType.INTEGER,
                DataType.NUMERIC, DataType.NUMERIC, DataType.INTEGER, DataType.INTEGER, DataType.DATE, DataType.CHARACTER, DataType.BOOLEAN,
                DataType.DATE, DataType.DATE, DataType.TIME};
        names = new String[]{"IDENT", "VIDS", ZemFormat2Schema.personsSchema.getFieldName(0),
                "DOCCOD", CadFormatV1.sobstvenostColumns.getFieldName(6),
                CadFormatV1.sobstvenostColumns.getFieldName(7), CadFormat.rightsSchema.getFieldName(13),
                "PTYPE", CadFormat.rightsSchema.getFieldName(14),
                CadFormat.rightsSchema.getFieldName(15), CadFormat.rightsSchema.getFieldName(16), "DOP",
                "BEG_DATE", "END_DATE", "END_TIME"};
        lengths = new int[]{20, 2, 13, 10, 3, 8, 11, 2, 2, 10, 30, 1, 10, 10, 5};
        descriptions = new String[]{CadFormat.rightsSchema.getFieldTitle(0), CadFormatV1.imotiColumns.getFieldTitle(3),
                CadFormat.rightsSchema.getFieldTitle(2), "Код на документ", CadFormatV1.sobstvenostColumns.getFieldTitle(6),
                CadFormatV1.sobstvenostColumns.getFieldTitle(7), CadFormat.rightsSchema.getFieldTitle(13),
                "Начин на придобиване", CadFormat.rightsSchema.getFieldTitle(14), CadFormat.rightsSchema.getFieldTitle(15),
                CadFormat.rightsSchema.getFieldTitle(16), "Допълнителен документ",
                "Дата на регистрация на правото", "Дата на прекратяване на правото",
                "Време (момент) на прекратяване на правото"};
    }

    @Override
    public String getFieldName(int fieldNumber) {
        // Out-of-range indices throw ArrayIndexOutOfBoundsException from the array itself, without
        // passing through isValidIndex.
        return names[fieldNumber];
    }

    @Override
    public DataType getFieldType(int fieldNumber) {
        return types[fieldNumber];
    }

    @Override
    public String getFieldTitle(int fieldNumber) {
        return descriptions[fieldNumber];
    }

    @Override
    public KeyKind getKeyKind(int fieldNumber) {
        // The branches run in order, so an index in neither set reaches isValidIndex, which
        // decides between NOT_KEY and IndexOutOfBoundsException.
        if (1 == fieldNumber || 7 == fieldNumber || 8 == fieldNumber) {
            return KeyKind.REF_BUILT_IN;
        } else if (2 == fieldNumber || 3 == fieldNumber) {
            return KeyKind.REF_TABLE_FIELD;
        } else if (ZemFormatBase.isValidIndex(this, fieldNumber)) {
            return KeyKind.NOT_KEY;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefColumn(int fieldNumber) {
        // Each referencing field uses its own name as the column, so field 2 gives the name copied
        // from personsSchema field 0 and field 3 gives DOCCOD.
        if (1 == fieldNumber || 2 == fieldNumber || 3 == fieldNumber || 7 == fieldNumber || 8 == fieldNumber) {
            return names[fieldNumber];
        } else if (ZemFormatBase.isValidIndex(this, fieldNumber)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefTable(int fieldNumber) {
        // Built-in references name their table after the field, matching the column, while table
        // references name PERSONS and DOCS instead. Example: field 7 gives PTYPE as both column
        // and table.
        if (1 == fieldNumber || 8 == fieldNumber || 7 == fieldNumber) {
            return names[fieldNumber];
        } else if (2 == fieldNumber) {
            return "PERSONS";
        } else if (3 == fieldNumber) {
            return "DOCS";
        } else if (ZemFormatBase.isValidIndex(this, fieldNumber)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getFieldCount() {
        return names.length;
    }

    @Override
    public boolean isHidden(int fieldNumber) {
        return false;
    }
}
