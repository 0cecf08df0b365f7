/*
 * Presents the protocol schema as a separate FieldSchema object by passing each call, with its
 * index unchanged, to ZemFormat2Schema.protocol1Schema. No state is kept here. The field is read
 * again on every call, so whichever schema it holds at that moment gives the answer. Any exception
 * that schema throws for an invalid index reaches the caller unchanged.
 */
package app.schema2;

/** Delegates every call to the protocol schema. */
final class Protocol1ForwardingColumns implements FieldSchema {

    @Override
    public String getFieldName(int columnIndex) {
        return ZemFormat2Schema.protocol1Schema.getFieldName(columnIndex);
    }

    @Override
    public DataType getFieldType(int columnIndex) {
        return ZemFormat2Schema.protocol1Schema.getFieldType(columnIndex);
    }

    @Override
    public String getFieldTitle(int columnIndex) {
        return ZemFormat2Schema.protocol1Schema.getFieldTitle(columnIndex);
    }

    @Override
    public KeyKind getKeyKind(int columIndex) {
        return ZemFormat2Schema.protocol1Schema.getKeyKind(columIndex);
    }

    @Override
    public boolean isHidden(int columIndex) {
        return ZemFormat2Schema.protocol1Schema.isHidden(columIndex);
    }

    @Override
    public String getRefColumn(int columIndex) {
        return ZemFormat2Schema.protocol1Schema.getRefColumn(columIndex);
    }

    @Override
    public String getRefTable(int columIndex) {
        return ZemFormat2Schema.protocol1Schema.getRefTable(columIndex);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat2Schema.protocol1Schema.getFieldCount();
    }

}
