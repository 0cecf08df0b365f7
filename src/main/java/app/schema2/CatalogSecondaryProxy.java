/*
 * Forwards all eight column queries, isHidden included, to ZemFormat300.protocol1Schema, and reads
 * that static field on each call. It holds no state, so its names, types, key kinds, references,
 * count and thrown exceptions are exactly those of the target. Unlike the other proxies in this
 * package, it passes hidden flags through as well.
 */
package app.schema2;

final class CatalogSecondaryProxy implements FieldSchema {
    @Override
    public String getFieldName(int inx) {
        return ZemFormat300.protocol1Schema.getFieldName(inx);
    }

    @Override
    public DataType getFieldType(int inx) {
        return ZemFormat300.protocol1Schema.getFieldType(inx);
    }

    @Override
    public String getFieldTitle(int inx) {
        return ZemFormat300.protocol1Schema.getFieldTitle(inx);
    }

    @Override
    public KeyKind getKeyKind(int inx) {
        return ZemFormat300.protocol1Schema.getKeyKind(inx);
    }

    @Override
    public boolean isHidden(int inx) {
        return ZemFormat300.protocol1Schema.isHidden(inx);
    }

    @Override
    public String getRefColumn(int inx) {
        return ZemFormat300.protocol1Schema.getRefColumn(inx);
    }

    @Override
    public String getRefTable(int inx) {
        return ZemFormat300.protocol1Schema.getRefTable(inx);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat300.protocol1Schema.getFieldCount();
    }
}
