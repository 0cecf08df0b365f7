/*
 * Presents the ZemFormat300.historySchema schema through FieldSchema. Each column query is
 * forwarded with the same index to that shared static instance, so names, types, titles, keys and
 * references match it. Nothing is cached.
 */
package app.schema2;

final class DelegatingColumnMetaR implements FieldSchema {
    @Override
    public String getFieldName(final int columnIndex) {
        return ZemFormat300.historySchema.getFieldName(columnIndex);
    }

    @Override
    public DataType getFieldType(final int columnIndex) {
        return ZemFormat300.historySchema.getFieldType(columnIndex);
    }

    @Override
    public String getFieldTitle(final int columnIndex) {
        return ZemFormat300.historySchema.getFieldTitle(columnIndex);
    }

    @Override
    public KeyKind getKeyKind(final int columnIndex) {
        return ZemFormat300.historySchema.getKeyKind(columnIndex);
    }

    /**
     * Hidden flags are not forwarded: every column of this view reports visible, whatever the
     * source holds.
     */
    @Override
    public boolean isHidden(final int columnIndex) {
        return false;
    }

    @Override
    public String getRefColumn(final int columnIndex) {
        return ZemFormat300.historySchema.getRefColumn(columnIndex);
    }

    @Override
    public String getRefTable(final int columnIndex) {
        return ZemFormat300.historySchema.getRefTable(columnIndex);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat300.historySchema.getFieldCount();
    }
}
