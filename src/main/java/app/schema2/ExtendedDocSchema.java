/*
 * Layers one extra field over ZemFormat300.docsSchema. Index 18 gets its own name, type, title and
 * key kind here, every other index is passed straight through, and the field count is raised by
 * one. SchemaRegistry serves this wrapper for the DOCS table.
 */
package app.schema2;

final class ExtendedDocSchema implements FieldSchema {
    @Override
    public String getFieldName(final int zero_based_index) {
        if ( 18 == zero_based_index )
            return "DOCVID1";
        return ZemFormat300.docsSchema.getFieldName(zero_based_index);
    }

    @Override
    public DataType getFieldType(final int zero_based_index) {
        if ( 18 == zero_based_index )
            return DataType.CHARACTER;
        return ZemFormat300.docsSchema.getFieldType(zero_based_index);
    }

    @Override
    public String getFieldTitle(final int zero_based_index) {
        if ( 18 == zero_based_index )
            return "Вид на документа за ограничения и промени";
        return ZemFormat300.docsSchema.getFieldTitle(zero_based_index);
    }

    @Override
    public KeyKind getKeyKind(final int zero_based_index) {
        if ( 18 == zero_based_index )
            return KeyKind.REF_TABLE_FIELD;
        return ZemFormat300.docsSchema.getKeyKind(zero_based_index);
    }

    @Override
    public boolean isHidden(final int zero_based_index) {
        // Not overridden for 18, so that field's visibility is whatever docsSchema reports for
        // index 18.
        return ZemFormat300.docsSchema.isHidden(zero_based_index);
    }

    @Override
    public String getRefColumn(final int zero_based_index) {
        // Field 18 borrows the reference of underlying field 1, so it resolves to the same table
        // and column as that field; getRefTable below does the same.
        if ( 18 == zero_based_index )
            return ZemFormat300.docsSchema.getRefColumn( 1 );
        return ZemFormat300.docsSchema.getRefColumn( zero_based_index );
    }

    @Override
    public String getRefTable(final int zero_based_index) {
        if ( 18 == zero_based_index )
            return ZemFormat300.docsSchema.getRefTable( 1 );
        return ZemFormat300.docsSchema.getRefTable( zero_based_index );
    }

    @Override
    public int getFieldCount() {
        return ZemFormat300.docsSchema.getFieldCount() + 1;
    }
}
