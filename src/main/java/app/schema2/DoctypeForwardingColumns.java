/*
 * Presents the document type schema as a separate FieldSchema object by passing each call, with
 * its index unchanged, to ZemFormat2Schema.doctypeSchema. No state is kept here. The field is read
 * again on every call, so whichever schema it holds at that moment gives the answer. Any exception
 * that schema throws for a bad index reaches the caller unchanged.
 */
package app.schema2;

/** Delegates every call to the document type schema. */
final class DoctypeForwardingColumns implements FieldSchema {

    @Override
    public String getFieldName(int columnIndex) {
        return ZemFormat2Schema.doctypeSchema.getFieldName(columnIndex);
    }

    @Override
    public DataType getFieldType(int columnIndex) {
        return ZemFormat2Schema.doctypeSchema.getFieldType(columnIndex);
    }

    @Override
    public String getFieldTitle(int columnIndex) {
        return ZemFormat2Schema.doctypeSchema.getFieldTitle(columnIndex);
    }

    @Override
    public KeyKind getKeyKind(int columIndex) {
        return ZemFormat2Schema.doctypeSchema.getKeyKind(columIndex);
    }

    @Override
    public boolean isHidden(int columIndex) {
        return ZemFormat2Schema.doctypeSchema.isHidden(columIndex);
    }

    @Override
    public String getRefColumn(int columIndex) {
        return ZemFormat2Schema.doctypeSchema.getRefColumn(columIndex);
    }

    @Override
    public String getRefTable(int columIndex) {
        return ZemFormat2Schema.doctypeSchema.getRefTable(columIndex);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat2Schema.doctypeSchema.getFieldCount();
    }

}
