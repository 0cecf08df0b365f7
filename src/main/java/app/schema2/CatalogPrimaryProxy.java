/*
 * Forwards each column query to ZemFormat300.docs1Schema, except isHidden, which answers false for
 * every index without consulting that schema. The target field is read on each call, so the class
 * holds no state. It reports whatever that schema returns, including the exceptions it throws.
 */
package app.schema2;

final class CatalogPrimaryProxy implements FieldSchema {
    @Override
    public String getFieldName(int inx) {
        return ZemFormat300.docs1Schema.getFieldName(inx);
    }

    @Override
    public DataType getFieldType(int inx) {
        return ZemFormat300.docs1Schema.getFieldType(inx);
    }

    @Override
    public String getFieldTitle(int inx) {
        return ZemFormat300.docs1Schema.getFieldTitle(inx);
    }

    @Override
    public boolean isHidden(int inx) {
        return false;
    }

    @Override
    public KeyKind getKeyKind(int inx) {
        return ZemFormat300.docs1Schema.getKeyKind(inx);
    }

    @Override
    public String getRefColumn(int inx) {
        return ZemFormat300.docs1Schema.getRefColumn(inx);
    }

    @Override
    public String getRefTable(int inx) {
        return ZemFormat300.docs1Schema.getRefTable(inx);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat300.docs1Schema.getFieldCount();
    }
}
