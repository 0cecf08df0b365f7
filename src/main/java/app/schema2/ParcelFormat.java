/*
 * Describes an eleven-column table through parallel arrays, with one entry per column at the same
 * index. Columns 0 to 3 form the key, 4 to 6 are built-in references, and 7 refers to the ULIC
 * table; the reference methods answer only for columns 4 to 7. The array-backed getters fail with
 * ArrayIndexOutOfBoundsException outside 0..10.
 */
package app.schema2;

final class ParcelFormat implements FieldSchema {
    /* package */ final DataType[] columnTypes = new DataType[]{
            DataType.NUMERIC,
            DataType.NUMERIC,
            DataType.NUMERIC,
            DataType.NUMERIC,
            DataType.INTEGER,
            DataType.INTEGER,
            DataType.INTEGER,
            DataType.LONG,
            DataType.CHARACTER,
            DataType.CHARACTER,
            DataType.NUMERIC
    };

    /* package */ final String[] columnNames = new String[]{
            "IDENT",
            "IDENTM",
            "IDENTI",
            "IDENTN",
            "VIDT",
            "NTP",
            "VIDS",
            "NULIC",
            "ADDRNUM",
            "NOMER1",
            "DOCAREA"
    };

    /* package */ final int[] columnLengths = new int[]{
            8, 4, 4, 2, 1, 4, 2, 5, 4,
            10,8
    };

    /* package */ final KeyKind[] keyKinds = new KeyKind[]{
            KeyKind.KEY,
            KeyKind.KEY,
            KeyKind.KEY,
            KeyKind.KEY,
            KeyKind.REF_BUILT_IN,
            KeyKind.REF_BUILT_IN,
            KeyKind.REF_BUILT_IN,
            KeyKind.REF_TABLE_FIELD,
            KeyKind.NOT_KEY,
            KeyKind.NOT_KEY,
            KeyKind.NOT_KEY
    };

    /* package */ final String[] columnDescriptions = new String[]{
            "Номер на контур",
            "Идентификатор на масив (кад. район)",
            "Идентификатор на имот",
            "Идентификатор на ниско ниво",
            "Вид територия",
            "Начин на трайно ползване",
            "Вид собственост",
            "Адрес на имота - улица",
            "Адрес на имота - номер",
            "Стар кадастрален номер",
            "Площ по документ в дка"
    };


    @Override
    public String getFieldName(int inx) {
        return columnNames[inx];
    }

    @Override
    public DataType getFieldType(int inx) {
        return columnTypes[inx];
    }

    @Override
    public String getFieldTitle(int inx) {
        return columnDescriptions[inx];
    }

    /**
     * Every column is visible, and the index is not checked.
     */
    @Override
    public boolean isHidden(int inx) {
        return false;
    }

    @Override
    public KeyKind getKeyKind(int inx) {
        return keyKinds[inx];
    }

    @Override
    public String getRefColumn(int inx) {
        // Each reference column points at a column with its own name; for example, index 7 gives
        // NULIC. Other valid indexes throw IllegalArgumentException, and out-of-range ones throw
        // IndexOutOfBoundsException.
        switch (inx) {
            case 4:
            case 5:
            case 6:
            case 7:
                return columnNames[inx];
            default:
                if (ZemFormatBase.isValidIndex(this, inx)) {
                    throw new IllegalArgumentException();
                } else {
                    throw new IndexOutOfBoundsException();
                }
        }
    }

    @Override
    public String getRefTable(int inx) {
        // Built-in references 4 to 6 use their column name as the table name; for example, index 5
        // gives NTP. Index 7 gives ULIC, which CadastreFormat2 maps to
        // ZemFormat2Schema.ulicSchema. Every other index, in range or not, throws
        // IllegalArgumentException without a range check.
        switch (inx) {
            case 4:
            case 5:
            case 6:
                return columnNames[inx];
            case 7:
                return "ULIC";
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public int getFieldCount() {
        // Must equal the length of each array above.
        return 11;
    }
}
