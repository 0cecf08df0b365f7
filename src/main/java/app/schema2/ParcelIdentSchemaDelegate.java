package app.schema2;

/**
 * Presents ZemFormat2Schema.actsSchema column by column by forwarding every call, isHidden
 * included, so hidden columns stay hidden here.
 */
final class ParcelIdentSchemaDelegate implements FieldSchema {
    @Override
    public String getFieldName(int fieldIndex) {
        // No local checks: index validation and the exceptions thrown are all actsSchema's.
        return ZemFormat2Schema.actsSchema.getFieldName(fieldIndex);
    }

    @Override
    public DataType getFieldType(int fieldIndex) {
        return ZemFormat2Schema.actsSchema.getFieldType(fieldIndex);
    }

    @Override
    public String getFieldTitle(int fieldIndex) {
        return ZemFormat2Schema.actsSchema.getFieldTitle(fieldIndex);
    }

    @Override
    public KeyKind getKeyKind(int fieldIndex) {
        return ZemFormat2Schema.actsSchema.getKeyKind(fieldIndex);
    }

    @Override
    public boolean isHidden(int fieldIndex) {
        // Unlike the owner and property delegates, visibility is forwarded rather than fixed at
        // false.
        return ZemFormat2Schema.actsSchema.isHidden(fieldIndex);
    }

    @Override
    public String getRefColumn(int fieldIndex) {
        return ZemFormat2Schema.actsSchema.getRefColumn(fieldIndex);
    }

    @Override
    public String getRefTable(int fieldIndex) {
        return ZemFormat2Schema.actsSchema.getRefTable(fieldIndex);
    }

    @Override
    public int getFieldCount() {
        // The forwarded count keeps isValidIndex in step with actsSchema.
        return ZemFormat2Schema.actsSchema.getFieldCount();
    }
}
