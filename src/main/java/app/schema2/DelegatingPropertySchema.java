/*
 * Presents the column layout of ZemFormat2Schema.ipotekiSchema by forwarding each call to it,
 * except isHidden, which always answers false.
 */
package app.schema2;

final class DelegatingPropertySchema implements FieldSchema {
    @Override
    public String getFieldName(int index) {
        // Index checks and the exceptions they throw happen inside ipotekiSchema.
        return ZemFormat2Schema.ipotekiSchema.getFieldName(index);
    }

    @Override
    public DataType getFieldType(int index) {
        return ZemFormat2Schema.ipotekiSchema.getFieldType(index);
    }

    @Override
    public String getFieldTitle(int index) {
        return ZemFormat2Schema.ipotekiSchema.getFieldTitle(index);
    }

    @Override
    public KeyKind getKeyKind(int index) {
        return ZemFormat2Schema.ipotekiSchema.getKeyKind(index);
    }

    @Override
    public boolean isHidden(int index) {
        // Not forwarded: any column ipotekiSchema hides is reported visible here.
        return false;
    }

    @Override
    public String getRefColumn(int index) {
        return ZemFormat2Schema.ipotekiSchema.getRefColumn(index);
    }

    @Override
    public String getRefTable(int index) {
        return ZemFormat2Schema.ipotekiSchema.getRefTable(index);
    }

    @Override
    public int getFieldCount() {
        // The forwarded count keeps isValidIndex on this object in step with ipotekiSchema's
        // range.
        return ZemFormat2Schema.ipotekiSchema.getFieldCount();
    }
}
