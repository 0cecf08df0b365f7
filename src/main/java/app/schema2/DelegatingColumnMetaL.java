/*
 * Presents the ZemFormat300.ogrSchema schema through FieldSchema. Every one of the eight methods
 * is forwarded with the same index to that shared static instance, with no caching and no index
 * translation.
 */
package app.schema2;

final class DelegatingColumnMetaL implements FieldSchema {
    @Override
    public String getFieldName(final int columnIndex) {
        return ZemFormat300.ogrSchema.getFieldName(columnIndex);
    }

    @Override
    public DataType getFieldType(final int columnIndex) {
        return ZemFormat300.ogrSchema.getFieldType(columnIndex);
    }

    @Override
    public String getFieldTitle(final int columnIndex) {
        return ZemFormat300.ogrSchema.getFieldTitle(columnIndex);
    }

    @Override
    public KeyKind getKeyKind(final int columnIndex) {
        return ZemFormat300.ogrSchema.getKeyKind(columnIndex);
    }

    /**
     * Unlike the views over tejestiSchema and historySchema, this one forwards hidden flags too,
     * so columns the source hides stay hidden here.
     */
    @Override
    public boolean isHidden(final int columnIndex) {
        return ZemFormat300.ogrSchema.isHidden(columnIndex);
    }

    @Override
    public String getRefColumn(final int columnIndex) {
        return ZemFormat300.ogrSchema.getRefColumn(columnIndex);
    }

    @Override
    public String getRefTable(final int columnIndex) {
        return ZemFormat300.ogrSchema.getRefTable(columnIndex);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat300.ogrSchema.getFieldCount();
    }
}
