/*
 * Presents the ZemFormat300.tejestiSchema schema through FieldSchema. Each column query is
 * forwarded with the same index to that shared static instance, so names, types, titles, keys and
 * references match it. Nothing is cached, and each call reads the source anew.
 */
package app.schema2;

final class DelegatingColumnMetaK implements FieldSchema {
    @Override
    public String getFieldName(final int columnIndex) {
        return ZemFormat300.tejestiSchema.getFieldName(columnIndex);
    }

    @Override
    public DataType getFieldType(final int columnIndex) {
        return ZemFormat300.tejestiSchema.getFieldType(columnIndex);
    }

    @Override
    public String getFieldTitle(final int columnIndex) {
        return ZemFormat300.tejestiSchema.getFieldTitle(columnIndex);
    }

    @Override
    public KeyKind getKeyKind(final int columnIndex) {
        return ZemFormat300.tejestiSchema.getKeyKind(columnIndex);
    }

    @Override
    public String getRefColumn(final int columnIndex) {
        return ZemFormat300.tejestiSchema.getRefColumn(columnIndex);
    }

    @Override
    public String getRefTable(final int columnIndex) {
        return ZemFormat300.tejestiSchema.getRefTable(columnIndex);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat300.tejestiSchema.getFieldCount();
    }

    /**
     * Hidden flags are not forwarded: every column of this view reports visible, whatever the
     * source holds.
     */
    @Override
    public boolean isHidden(int columnIndex) {
        return false;
    }
}
