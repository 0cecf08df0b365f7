/*
 * Presents the CadFormatV1.sgradiColumns schema through FieldSchema. Each column query is
 * forwarded with the same index to that shared static instance, so names, types, titles, keys and
 * references match it. Nothing is cached, and each call reads the source anew.
 */
package app.schema2;

final class DelegatingColumnMetaG implements FieldSchema {
    @Override
    public String getFieldName(final int columnIndex) {
        return CadFormatV1.sgradiColumns.getFieldName(columnIndex);
    }

    @Override
    public DataType getFieldType(final int columnIndex) {
        return CadFormatV1.sgradiColumns.getFieldType(columnIndex);
    }

    @Override
    public String getFieldTitle(final int columnIndex) {
        return CadFormatV1.sgradiColumns.getFieldTitle(columnIndex);
    }

    @Override
    public KeyKind getKeyKind(final int columnIndex) {
        return CadFormatV1.sgradiColumns.getKeyKind(columnIndex);
    }

    @Override
    public String getRefColumn(final int columnIndex) {
        return CadFormatV1.sgradiColumns.getRefColumn(columnIndex);
    }

    @Override
    public String getRefTable(final int columnIndex) {
        return CadFormatV1.sgradiColumns.getRefTable(columnIndex);
    }

    @Override
    public int getFieldCount() {
        return CadFormatV1.sgradiColumns.getFieldCount();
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
