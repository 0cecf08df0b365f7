/*
 * Exposes the DOCS1 field layout a second time by forwarding every lookup, the field count
 * included, to ZemFormat2Schema.docs1Schema at the same index, so any change there shows up here
 * as well.
 */
package app.schema2;

final class DelegatingFields implements FieldSchema {

    @Override
    public String getFieldName(int fieldNumber) {
        return ZemFormat2Schema.docs1Schema.getFieldName(fieldNumber);
    }

    @Override
    public DataType getFieldType(int fieldNumber) {
        return ZemFormat2Schema.docs1Schema.getFieldType(fieldNumber);
    }

    @Override
    public String getFieldTitle(int fieldNumber) {
        return ZemFormat2Schema.docs1Schema.getFieldTitle(fieldNumber);
    }

    @Override
    public KeyKind getKeyKind(int fieldNumber) {
        return ZemFormat2Schema.docs1Schema.getKeyKind(fieldNumber);
    }

    @Override
    public String getRefColumn(int fieldNumber) {
        return ZemFormat2Schema.docs1Schema.getRefColumn(fieldNumber);
    }

    @Override
    public String getRefTable(int fieldNumber) {
        return ZemFormat2Schema.docs1Schema.getRefTable(fieldNumber);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat2Schema.docs1Schema.getFieldCount();
    }

    @Override
    public boolean isHidden(int fieldIndex) {
        // Visibility is the one lookup that is not forwarded: no field is hidden here, whatever
        // docs1Schema reports.
        return false;
    }
}
