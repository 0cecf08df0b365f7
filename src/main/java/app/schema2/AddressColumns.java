/*
 * Describes the nine columns of an address table as parallel arrays indexed by column position,
 * and serves names, types and display titles straight from them. Several entries are borrowed from
 * other schemas when an instance is built: the names of columns 1, 3, 5 and 6 come from
 * PersonColumns positions 4, 6, 7 and 8, and column 2 takes the street schema's key column. Column
 * 0 is the key, and column 2 is the only column that references another table, ULIC.
 */
package app.schema2;

final class AddressColumns implements FieldSchema {
    final DataType[] columnTypes = {
        DataType.LONG, DataType.LONG, DataType.LONG, DataType.CHARACTER, DataType.CHARACTER,
        DataType.CHARACTER, DataType.CHARACTER, DataType.DATE, DataType.DATE
    };
    final String[] columnNames = {
        "ADDRCODE",
        CadFormatV1.personsColumns.getFieldName(4),
        ZemFormat2Schema.ulicSchema.getFieldName(0),
        CadFormatV1.personsColumns.getFieldName(6),
        "ADDRSUB",
        CadFormatV1.personsColumns.getFieldName(7),
        CadFormatV1.personsColumns.getFieldName(8),
        "BEG_DATE",
        "END_DATE"
    };
    /**
     * All four arrays hold nine entries in the same column order, but getFieldCount takes its
     * count from columnNames alone.
     */
    final int[] columnLengths = {10, 4, 5, 4, 4, 4, 4, 10, 10};
    /**
     * When this runs during CadFormatV4's static initialisation, streetsColumns is already
     * assigned only because it is declared above addressColumns there.
     */
    final String[] columnTitles = {
        "Код на адрес",
        CadFormatV1.personsColumns.getFieldTitle(4),
        CadFormatV4.streetsColumns.getFieldTitle(0),
        "Номер", "Подномер", "Блок", "Вход",
        "Дата на регистрация",
        "Дата на отрегистрация"
    };

    AddressColumns() {
    }

    @Override
    public String getFieldName(int index) {
        return this.columnNames[index];
    }

    @Override
    public FieldSchema.DataType getFieldType(int index) {
        return this.columnTypes[index];
    }

    @Override
    public String getFieldTitle(final int index) {
        return this.columnTitles[index];
    }

    @Override
    public FieldSchema.KeyKind getKeyKind(final int index) {
        // Indices 0 and 2 are answered before the bounds check. Any other index gets NOT_KEY only
        // if ZemFormatBase.isValidIndex accepts it, so 4 gives NOT_KEY and a rejected index
        // throws.
        if (index == 0) {
            return FieldSchema.KeyKind.KEY;
        }
        if (2 == index) {
            return FieldSchema.KeyKind.REF_TABLE_FIELD;
        }
        if (!ZemFormatBase.isValidIndex(this, index)) {
            throw new IndexOutOfBoundsException();
        }
        return FieldSchema.KeyKind.NOT_KEY;
    }

    @Override
    public String getRefColumn(final int index) {
        // Only column 2 has a reference. A valid non-reference column throws
        // IllegalArgumentException and a rejected index throws IndexOutOfBoundsException, so
        // getKeyKind tells callers which columns may be asked.
        if (2 == index) {
            return ZemFormat2Schema.ulicSchema.getFieldName(0);
        }
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int index) {
        if (2 == index) {
            return "ULIC";
        }
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        return this.columnNames.length;
    }

    @Override
    public boolean isHidden(final int index) {
        return false;
    }
}
