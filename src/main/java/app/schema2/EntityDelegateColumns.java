/*
 * Forwards every question about columns to ZemFormat2Schema.personsSchema with the same index and
 * holds no state. Its answers and column count therefore match that schema, including any
 * exceptions thrown for bad indices.
 */
package app.schema2;

final class EntityDelegateColumns implements FieldSchema {
    EntityDelegateColumns() {
    }

    @Override
    public String getFieldName(int index) {
        // Reads the shared static schema on each call instead of keeping a reference, so no
        // instance captures it at construction.
        return ZemFormat2Schema.personsSchema.getFieldName(index);
    }

    @Override
    public FieldSchema.DataType getFieldType(int index) {
        return ZemFormat2Schema.personsSchema.getFieldType(index);
    }

    @Override
    public String getFieldTitle(int index) {
        return ZemFormat2Schema.personsSchema.getFieldTitle(index);
    }

    @Override
    public FieldSchema.KeyKind getKeyKind(int index) {
        return ZemFormat2Schema.personsSchema.getKeyKind(index);
    }

    @Override
    public boolean isHidden(int index) {
        return ZemFormat2Schema.personsSchema.isHidden(index);
    }

    @Override
    public String getRefColumn(int index) {
        return ZemFormat2Schema.personsSchema.getRefColumn(index);
    }

    @Override
    public String getRefTable(int index) {
        return ZemFormat2Schema.personsSchema.getRefTable(index);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat2Schema.personsSchema.getFieldCount();
    }
}
