/*
 * Wraps the NISKINIVA schema with two extra fields. A character HISTORY flag takes the base
 * schema's last position and pushes that last base field up by one, and a date ENDDATE is appended
 * after it. Each lookup compares the index with baseCount to choose among three sources: the base
 * schema at the same index, the base schema one index lower, or a local value.
 */
package app.schema2;

/**
 * Полетата на NISKINIVA с флаг HISTORY преди последното поле и ENDDATE накрая.
 */
final class HistoryFields implements FieldSchema {
    /**
     * Read once when an instance is created. Example with a base of 10 fields: 0 to 8 are base
     * fields, 9 is HISTORY, 10 is base field 9 and 11 is ENDDATE.
     */
    final int baseCount = ZemFormat2Schema.niskinivaSchema.getFieldCount();

    @Override
    public String getFieldName(int fieldNumber) {
        if (baseCount - 1 > fieldNumber)
            return ZemFormat2Schema.niskinivaSchema.getFieldName(fieldNumber);
        if (baseCount - 1 == fieldNumber)
            return "HISTORY";
        if (baseCount == fieldNumber)
            return ZemFormat2Schema.niskinivaSchema.getFieldName(fieldNumber - 1);
        if (baseCount + 1 == fieldNumber)
            return "ENDDATE";
        // Any index above baseCount + 1 throws here; negative indices fall into the first branch
        // and go to the base schema.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public DataType getFieldType(int fieldNumber) {
        if (baseCount - 1 > fieldNumber)
            return ZemFormat2Schema.niskinivaSchema.getFieldType(fieldNumber);
        if (baseCount - 1 == fieldNumber)
            return DataType.CHARACTER;
        if (baseCount == fieldNumber)
            return ZemFormat2Schema.niskinivaSchema.getFieldType(fieldNumber - 1);
        if (baseCount + 1 == fieldNumber)
            return DataType.DATE;
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getFieldTitle(int fieldNumber) {
        if (baseCount - 1 > fieldNumber)
            return ZemFormat2Schema.niskinivaSchema.getFieldTitle(fieldNumber);
        if (baseCount - 1 == fieldNumber)
            return "Флаг за вид запис";
        if (baseCount == fieldNumber)
            return ZemFormat2Schema.niskinivaSchema.getFieldTitle(fieldNumber - 1);
        if (baseCount + 1 == fieldNumber)
            return "дата на премахване (закриване)";
        throw new IndexOutOfBoundsException();
    }

    @Override
    public KeyKind getKeyKind(int fieldNumber) {
        // Only indices before the HISTORY slot keep the base key kind; HISTORY, the moved last
        // field and ENDDATE all report NOT_KEY.
        if (baseCount - 1 > fieldNumber)
            return ZemFormat2Schema.niskinivaSchema.getKeyKind(fieldNumber);
        ZemFormatBase.isValidIndex(this, fieldNumber);
        return KeyKind.NOT_KEY;
    }

    @Override
    public String getRefColumn(int fieldNumber) {
        // Indices below baseCount, including HISTORY's slot, are passed to the base schema at the
        // same index; from baseCount upward no reference exists.
        if (baseCount <= fieldNumber) {
            ZemFormatBase.isValidIndex(this, fieldNumber);
            throw new IllegalArgumentException();
        }
        return ZemFormat2Schema.niskinivaSchema.getRefColumn(fieldNumber);
    }

    @Override
    public String getRefTable(int fieldNumber) {
        if (baseCount <= fieldNumber) {
            ZemFormatBase.isValidIndex(this, fieldNumber);
            throw new IllegalArgumentException();
        }
        return ZemFormat2Schema.niskinivaSchema.getRefTable(fieldNumber);
    }

    @Override
    public int getFieldCount() {
        // Two more than the base count, read again on each call rather than taken from baseCount.
        return 2 + ZemFormat2Schema.niskinivaSchema.getFieldCount();
    }

    @Override
    public boolean isHidden(int fieldNumber) {
        return 3 == fieldNumber || 11 == fieldNumber;
    }
}
