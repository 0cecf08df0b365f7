/*
 * Describes a thirteen-field address record with four parallel arrays that the constructor fills,
 * and a field number indexes every array. Names and titles are partly copied from other schemas
 * when an instance is built. Key and reference lookups split the fields into three ranges: the
 * first four defer to CadFormat.personsSchema, field 4 points to the ADDRESS table, and the rest
 * are plain data.
 */
package app.schema2;

final class AddressFields implements FieldSchema {
    final DataType[] types;
    final String[] names;
    final int[] lengths;
    final String[] descriptions;

    /**
     * Reads names and titles from other schema objects, so those must already exist when an
     * instance is built; the four arrays must stay the same length and in the same order, because
     * one index reads all of them.
     */
    AddressFields() {
        types = new DataType[]{DataType.CHARACTER, DataType.INTEGER, DataType.CHARACTER, DataType.CHARACTER,
                DataType.LONG, DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER, DataType.BOOLEAN,
                DataType.CHARACTER, DataType.CHARACTER, DataType.DATE, DataType.DATE};
        names = new String[]{ZemFormat2Schema.personsSchema.getFieldName(0), ZemFormat2Schema.personsSchema.getFieldName(12),
                ZemFormat2Schema.personsSchema.getFieldName(1), ZemFormat2Schema.personsSchema.getFieldName(2), "ADDRCODE", "ADDR",
                CadFormatV1.personsColumns.getFieldName(9), CadFormatV1.personsColumns.getFieldName(10), CadFormatV1.personsColumns.getFieldName(11),
                CadFormat.personsSchema.getFieldName(13), CadFormat.personsSchema.getFieldName(15), "BEG_DATE", "END_DATE"};
        lengths = new int[]{13, 1, 45, 2, 10, 50, 4, 4, 1, 10, 50, 10, 10};
        descriptions = new String[]{ZemFormat2Schema.personsSchema.getFieldTitle(0), ZemFormat2Schema.personsSchema.getFieldTitle(12),
                ZemFormat2Schema.personsSchema.getFieldTitle(1), ZemFormat2Schema.personsSchema.getFieldTitle(2), "Адрес на собственика - код на адрес",
                "Пълен адрес на собственика - коментар", ZemFormat2Schema.personsSchema.getFieldTitle(9), ZemFormat2Schema.personsSchema.getFieldTitle(10),
                ZemFormat2Schema.personsSchema.getFieldTitle(11), CadFormat.personsSchema.getFieldTitle(13), CadFormat.personsSchema.getFieldTitle(15),
                "Дата на регистрация", "Дата на отрегистрация"};
    }

    @Override
    public String getFieldName(int fieldNumber) {
        // An index outside 0 to 12 throws ArrayIndexOutOfBoundsException from the array access
        // itself; getFieldType and getFieldTitle behave the same way.
        return names[fieldNumber];
    }

    @Override
    public DataType getFieldType(int fieldNumber) {
        return types[fieldNumber];
    }

    @Override
    public String getFieldTitle(int fieldNumber) {
        return descriptions[fieldNumber];
    }

    @Override
    public KeyKind getKeyKind(int fieldNumber) {
        // Example: field 2 returns whatever CadFormat.personsSchema reports for its own field 2.
        // Field 7 returns NOT_KEY if isValidIndex accepts it, and IndexOutOfBoundsException
        // otherwise.
        if (4 > fieldNumber)
            return CadFormat.personsSchema.getKeyKind(fieldNumber);
        else if (4 == fieldNumber)
            return KeyKind.REF_TABLE_FIELD;
        else if (ZemFormatBase.isValidIndex(this, fieldNumber))
            return KeyKind.NOT_KEY;
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefColumn(int fieldNumber) {
        // Plain data fields from 5 upward have no reference, so an in-range index there throws
        // IllegalArgumentException instead of returning null.
        if (4 > fieldNumber)
            return CadFormat.personsSchema.getRefColumn(fieldNumber);
        else if (4 == fieldNumber)
            return "ADDRCODE";
        else if (ZemFormatBase.isValidIndex(this, fieldNumber))
            throw new IllegalArgumentException();
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(int fieldNumber) {
        if (4 > fieldNumber)
            return CadFormat.personsSchema.getRefTable(fieldNumber);
        else if (4 == fieldNumber)
            return "ADDRESS";
        else if (ZemFormatBase.isValidIndex(this, fieldNumber))
            throw new IllegalArgumentException();
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        // The count follows the names array, which holds thirteen entries.
        return names.length;
    }

    @Override
    public boolean isHidden(int fieldNumber) {
        return false;
    }
}
