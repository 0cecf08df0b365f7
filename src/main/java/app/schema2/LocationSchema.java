/*
 * Reuses CadFormatV1.imotiColumns unchanged except for field 3. That field's name, title, key kind
 * and reference are replaced so it becomes a link to the MESTNOST column of the MESTNOSTI table,
 * while the field count stays that of the underlying schema.
 */
package app.schema2;

final class LocationSchema implements FieldSchema {
    @Override
    public String getFieldName(final int zero_based_index) {
        if ( 3 == zero_based_index )
            return "MESTNOST";
        return CadFormatV1.imotiColumns.getFieldName(zero_based_index);
    }

    @Override
    public DataType getFieldType(final int zero_based_index) {
        // Field 3 is not overridden here, so it keeps the underlying column's type.
        return CadFormatV1.imotiColumns.getFieldType(zero_based_index);
    }

    @Override
    public String getFieldTitle(final int zero_based_index) {
        if ( 3 == zero_based_index )
            return "Код на местност";
        return CadFormatV1.imotiColumns.getFieldTitle(zero_based_index);
    }

    @Override
    public KeyKind getKeyKind(final int zero_based_index) {
        if ( 3 == zero_based_index )
            return KeyKind.REF_TABLE_FIELD;
        return CadFormatV1.imotiColumns.getKeyKind(zero_based_index);
    }

    @Override
    public String getRefColumn(final int zero_based_index) {
        // Goes through getFieldName, so the reference column is the overridden name MESTNOST
        // rather than the underlying one.
        if ( 3 == zero_based_index )
            return getFieldName(zero_based_index);
        return CadFormatV1.imotiColumns.getRefColumn(zero_based_index);
    }

    @Override
    public String getRefTable(final int zero_based_index) {
        if ( 3 == zero_based_index )
            return "MESTNOSTI";
        return CadFormatV1.imotiColumns.getRefTable(zero_based_index);
    }

    @Override
    public int getFieldCount() {
        return CadFormatV1.imotiColumns.getFieldCount();
    }

    @Override
    public boolean isHidden(final int zero_based_index) {
        // Always visible, without asking the underlying schema.
        return false;
    }
}
