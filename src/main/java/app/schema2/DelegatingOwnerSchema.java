/*
 * Presents the column layout of ZemFormat2Schema.tejestiSchema by forwarding each call to it,
 * except isHidden, which always answers false.
 */
package app.schema2;

final class DelegatingOwnerSchema implements FieldSchema {
    @Override
    public String getFieldName(int index) {
        return ZemFormat2Schema.tejestiSchema.getFieldName(index);
    }

    @Override
    public DataType getFieldType(int index) {
        return ZemFormat2Schema.tejestiSchema.getFieldType(index);
    }

    @Override
    public String getFieldTitle(int index) {
        return ZemFormat2Schema.tejestiSchema.getFieldTitle(index);
    }

    @Override
    public KeyKind getKeyKind(int index) {
        return ZemFormat2Schema.tejestiSchema.getKeyKind(index);
    }

    @Override
    public boolean isHidden(int index) {
        // Visibility is not forwarded, so any column tejestiSchema hides is shown through this
        // view.
        return false;
    }

    @Override
    public String getRefColumn(int index) {
        return ZemFormat2Schema.tejestiSchema.getRefColumn(index);
    }

    @Override
    public String getRefTable(int index) {
        return ZemFormat2Schema.tejestiSchema.getRefTable(index);
    }

    @Override
    public int getFieldCount() {
        // Because the count is forwarded too, isValidIndex on this object matches the target's
        // range.
        return ZemFormat2Schema.tejestiSchema.getFieldCount();
    }
}
