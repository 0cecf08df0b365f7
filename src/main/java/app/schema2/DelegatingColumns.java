/*
 * Reuses the history table schema from ZemFormat2Schema column for column, changing only two
 * answers: column 6 reports REF_BUILT_IN as its key kind, and no column is hidden.
 */
package app.schema2;

final class DelegatingColumns implements FieldSchema {
    DelegatingColumns() {
    }

    @Override
    public int getFieldCount() {
        return ZemFormat2Schema.historySchema.getFieldCount();
    }

    @Override
    public FieldSchema.DataType getFieldType(int index) {
        return ZemFormat2Schema.historySchema.getFieldType(index);
    }

    @Override
    public String getFieldTitle(int index) {
        return ZemFormat2Schema.historySchema.getFieldTitle(index);
    }

    @Override
    public FieldSchema.KeyKind getKeyKind(int index) {
        // Only the key kind is overridden. getRefColumn and getRefTable still forward column 6 to
        // historySchema, so its reference details come from there.
        if (6 == index) {
            return FieldSchema.KeyKind.REF_BUILT_IN;
        }
        return ZemFormat2Schema.historySchema.getKeyKind(index);
    }

    @Override
    public String getRefColumn(int index) {
        return ZemFormat2Schema.historySchema.getRefColumn(index);
    }

    @Override
    public String getRefTable(int index) {
        return ZemFormat2Schema.historySchema.getRefTable(index);
    }

    @Override
    public String getFieldName(int index) {
        return ZemFormat2Schema.historySchema.getFieldName(index);
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
