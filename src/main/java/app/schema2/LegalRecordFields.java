/*
 * Describes a sixteen-field record held in four parallel arrays built in the constructor, with
 * names and titles partly borrowed from other schemas. Field 0 is the record's key, fields 1 to 4
 * refer to built-in lookups named after themselves, and field 11 refers to the ADDRESS table.
 * Every other valid field is plain data without a reference.
 */
package app.schema2;

final class LegalRecordFields implements FieldSchema {
    final DataType[] types;
    final String[] names;
    final int[] lengths;
    final String[] descriptions;

    /**
     * Reads other schema objects, so they must exist before an instance is built; all four arrays
     * must keep sixteen entries in matching order.
     */
    LegalRecordFields() {
        types = new DataType[]{DataType.CHARACTER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER,
                DataType.INTEGER, DataType.CHARACTER, DataType.CHARACTER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER,
                DataType.LONG, DataType.INTEGER, DataType.CHARACTER, DataType.DATE, DataType.DATE};
        names = new String[]{"IDENT", "VIDS", CadFormatV1.sgradiColumns.getFieldName(1),
                CadFormatV1.sgradiColumns.getFieldName(2), "VFUNCOLD", CadFormatV1.sgradiColumns.getFieldName(3),
                CadFormatV4.realEstateColumns.getFieldName(7), ZemFormat2Schema.imotiSchema.getFieldName(9),
                CadFormatV1.sgradiColumns.getFieldName(4), CadFormatV1.sgradiColumns.getFieldName(5),
                CadFormat.buildingsSchema.getFieldName(6), "ADDRCODE",
                CadFormat.buildingsSchema.getFieldName(10), "LEGALDOC", "BEG_DATE", "END_DATE"};
        lengths = new int[]{20, 2, 2, 3, 3, 4, 20, 10, 3, 3, 3, 10, 1, 20, 10, 10};
        descriptions = new String[]{CadFormatV1.sgradiColumns.getFieldTitle(0), CadFormatV1.imotiColumns.getFieldTitle(3),
                CadFormatV1.sgradiColumns.getFieldTitle(1), CadFormatV1.sgradiColumns.getFieldTitle(2),
                CadFormatV1.sgradiColumns.getFieldTitle(2) + " - стара ном.", CadFormatV1.sgradiColumns.getFieldTitle(3),
                CadFormatV4.realEstateColumns.getFieldTitle(7), "Стар планоснимачен номер",
                CadFormatV1.sgradiColumns.getFieldTitle(4), CadFormatV1.sgradiColumns.getFieldTitle(5),
                "Брой самостоятелни обекти", "Код на адрес",
                CadFormat.buildingsSchema.getFieldTitle(10), "Описание на документите за законност", "Дата на регистрация",
                "Дата на отрегистрация"};
    }

    @Override
    public String getFieldName(int fieldNumber) {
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
        // Example: field 3 gives REF_BUILT_IN, field 11 gives REF_TABLE_FIELD, and field 15 gives
        // NOT_KEY if isValidIndex accepts it; an index it rejects throws
        // IndexOutOfBoundsException.
        if (0 == fieldNumber)
            return KeyKind.KEY;
        else if (1 == fieldNumber || 2 == fieldNumber || 3 == fieldNumber || 4 == fieldNumber)
            return KeyKind.REF_BUILT_IN;
        else if (11 == fieldNumber)
            return KeyKind.REF_TABLE_FIELD;
        else if (ZemFormatBase.isValidIndex(this, fieldNumber))
            return KeyKind.NOT_KEY;
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefColumn(int fieldNumber) {
        // For each referencing field the column is the field's own name, so field 11 yields
        // ADDRCODE and field 2 yields the name copied from sgradiColumns.
        if (1 == fieldNumber || 2 == fieldNumber || 3 == fieldNumber || 4 == fieldNumber || 11 == fieldNumber)
            return names[fieldNumber];
        else if (ZemFormatBase.isValidIndex(this, fieldNumber))
            throw new IllegalArgumentException();
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(int fieldNumber) {
        // Only field 11 has a distinct table. Fields 1 to 4 reuse getRefColumn, so their table
        // name equals their column name. Field 0 is a key but has no reference, so it throws
        // IllegalArgumentException here.
        if (11 == fieldNumber)
            return "ADDRESS";
        return getRefColumn(fieldNumber);
    }

    @Override
    public int getFieldCount() {
        // Counted from lengths, which holds the same sixteen entries as names and types.
        return lengths.length;
    }

    @Override
    public boolean isHidden(int fieldNumber) {
        return false;
    }
}
