/*
 * Forwards each column query to ZemFormat2Schema.sgradiSchema, reading that field on each call,
 * except isHidden, which answers false for every index without asking the target. Names, types,
 * key kinds, references, the count and any thrown exceptions are therefore those of that schema.
 */
package app.schema2;

final class MainFormatProxy implements FieldSchema {
    @Override
    public String getFieldName(int inx) {
        return ZemFormat2Schema.sgradiSchema.getFieldName(inx);
    }

    @Override
    public DataType getFieldType(int inx) {
        return ZemFormat2Schema.sgradiSchema.getFieldType(inx);
    }

    @Override
    public String getFieldTitle(int inx) {
        return ZemFormat2Schema.sgradiSchema.getFieldTitle(inx);
    }

    /**
     * Fixed at false, so any column that sgradiSchema hides is shown through this proxy.
     */
    @Override
    public boolean isHidden(int inx) {
        return false;
    }

    @Override
    public KeyKind getKeyKind(int inx) {
        return ZemFormat2Schema.sgradiSchema.getKeyKind(inx);
    }

    @Override
    public String getRefColumn(int inx) {
        return ZemFormat2Schema.sgradiSchema.getRefColumn(inx);
    }

    @Override
    public String getRefTable(int inx) {
        return ZemFormat2Schema.sgradiSchema.getRefTable(inx);
    }

    @Override
    public int getFieldCount() {
        return ZemFormat2Schema.sgradiSchema.getFieldCount();
    }
}
