/*
 * Describes a three-column schema, DL, COD and NAME, held in parallel arrays indexed by column.
 * The name, type, title and key-kind getters are plain array lookups, so an index outside 0 to 2
 * raises ArrayIndexOutOfBoundsException.
 */
package app.schema2;

final class ParticipantFieldSet implements FieldSchema {

    final DataType[] fieldTypes = { DataType.CHARACTER, DataType.INTEGER, DataType.CHARACTER };

    final String[] fieldNames = { "DL", "COD", "NAME" };

    final int[] fieldLengths = { 2, 2, 40 };

    final KeyKind[] keyKinds = { KeyKind.REF_BUILT_IN, KeyKind.NOT_KEY, KeyKind.NOT_KEY };

    /**
     * Column 0's title is read from column 1 of ZemFormat2Schema's PODOTDELI schema when an
     * instance is built, so that schema must already exist at that point.
     */
    final String[] fieldTitles = { ZemFormat2Schema.podotdeliSchema.getFieldTitle(1), "Номер на участък", "Наименование на участък" };

    @Override
    public String getFieldName(int columnInd) {
        return fieldNames[columnInd];
    }

    @Override
    public DataType getFieldType(final int columnInd) {
        return fieldTypes[columnInd];
    }

    @Override
    public String getFieldTitle(final int columnInd) {
        return fieldTitles[columnInd];
    }

    @Override
    public KeyKind getKeyKind(final int columnInd) {
        return keyKinds[columnInd];
    }

    @Override
    public String getRefColumn(final int columnInd) {
        // Column 0 is the only reference, and both its table and its column are DL.
        return getRefTable(columnInd);
    }

    @Override
    public String getRefTable(final int columnInd) {
        if (0 == columnInd) return fieldNames[0];
        ZemFormatBase.isValidIndex(this, columnInd);
        throw new IllegalArgumentException();
    }

    @Override
    public int getFieldCount() {
        return 3;
    }

    @Override
    public boolean isHidden(int columnInd) {
        return false;
    }
}
