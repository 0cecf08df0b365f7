/*
 * Builds a 13-column schema from CadFormatV1.personsColumns with one column spliced in at index 1,
 * taken from column 12 of ZemFormat2Schema.personsSchema. Index 0 maps to source column 0. Indices
 * 2 to 12 map to the source at index minus one.
 */
package app.schema2;

/**
 * Persons columns with an extra reference column inserted at index 1;
 * the remaining columns are shifted by one.
 */
final class LocationRefColumnMeta implements FieldSchema {

    @Override
    public String getFieldName(final int columnIndex) {
        // For example, index 5 reads source column 4, while index 1 reads personsSchema column 12.
        if (0 == columnIndex)
            return CadFormatV1.personsColumns.getFieldName(columnIndex);
        else
        if (1 == columnIndex)
            return ZemFormat2Schema.personsSchema.getFieldName(12);
        else
            return CadFormatV1.personsColumns.getFieldName(columnIndex - 1);
    }

    @Override
    public DataType getFieldType(final int columnIndex) {
        // Column 0 keeps the source's name and title, but its type and key kind are fixed here as
        // CHARACTER and KEY rather than read from the source.
        if (0 == columnIndex)
            return DataType.CHARACTER;
        else
        if (1 == columnIndex)
            return DataType.INTEGER;
        else
            return CadFormatV1.personsColumns.getFieldType(columnIndex - 1);
        }

    @Override
    public String getFieldTitle(final int columnIndex) {
        if (0 == columnIndex)
            return CadFormatV1.personsColumns.getFieldTitle(columnIndex);
        else
        if (1 == columnIndex)
            return ZemFormat2Schema.personsSchema.getFieldTitle(12);
        else
            return CadFormatV1.personsColumns.getFieldTitle(columnIndex - 1);
    }

    @Override
    public KeyKind getKeyKind(final int columnIndex) {
        if (0 == columnIndex)
            return KeyKind.KEY;
        else
        if (1 == columnIndex)
            return KeyKind.REF_BUILT_IN;
        else
            return CadFormatV1.personsColumns.getKeyKind(columnIndex - 1);
    }

    @Override
    public String getRefColumn(final int columnIndex) {
        // Column 0 is the key and has no reference, so it throws IllegalArgumentException.
        if (0 == columnIndex)
            throw new IllegalArgumentException();
        else 
        if (1 == columnIndex)
            return getFieldName(columnIndex);
        // Other indices are shifted by one and left to the source schema. This class does no
        // bounds check of its own.
        return CadFormatV1.personsColumns.getRefColumn(columnIndex - 1);
    }

    @Override
    public String getRefTable(final int columnIndex) {
        // For index 1 the table name is the column's own name, the one read from personsSchema
        // column 12.
        if (0 == columnIndex)
            throw new IllegalArgumentException();
        else 
        if (1 == columnIndex)
            return getFieldName(columnIndex);
        return CadFormatV1.personsColumns.getRefTable(columnIndex - 1);
    }

    @Override
    public int getFieldCount() {
        return 13;
    }

    @Override
    public boolean isHidden(int columnIndex) {
        return false;
    }
}
