/*
 * Describes a twelve-column table keyed by the IDENTM, IDENTI and IDENTN triple. Its fixed
 * metadata is held in parallel arrays, where position i of each array belongs to column i. Only
 * MESTNOST and NTP carry references, and TYPE is hidden.
 */
package app.schema2;

final class PersonRegistryColumnMeta implements FieldSchema {
    /**
     * getFieldCount reads this array's length, so the arrays read by the getters must keep exactly
     * this length and order. Otherwise lookups of later columns throw
     * ArrayIndexOutOfBoundsException.
     */
    final String [] columnNames = {"IDENTM", "IDENTI", "IDENTN", 
        "TYPE",
        "MESTNOST", "NTP", "KAT", 
        "AREA", "STOJNOST", "DANOCENKA",
        "DOCAREA",
        "REGDATE"};
    final String [] columnDescriptions = {"Идентификатор на масив (кад. район)", "Идентификатор на имот", "Идентификатор на ниско ниво",
        "Тип на НН",
        "Местност","НТП","Категория",
        "Площ в дка","Стойност на имота","Данъчна оценка",
        "Площ по документ",
        "Дата на регистрация"};
    final DataType [] columnTypes = {
        DataType.NUMERIC,DataType.NUMERIC,DataType.NUMERIC,
            DataType.CHARACTER,
        DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER,
        DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC,
        DataType.NUMERIC,
        DataType.DATE
    };
    final int [] columnLengths = {4,4,2,
        1,
        4, 4, 2,
        8, 9, 9,
        8,
        10
    };

    /**
     * MESTNOST at index 4 is REF_TABLE_FIELD and NTP at index 5 is REF_BUILT_IN. These are the
     * only indices the reference methods answer.
     */
    final KeyKind [] keyTypes = {KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
        KeyKind.NOT_KEY,
        KeyKind.REF_TABLE_FIELD, KeyKind.REF_BUILT_IN, KeyKind.NOT_KEY, 
        KeyKind.NOT_KEY, KeyKind.NOT_KEY,KeyKind.NOT_KEY,
        KeyKind.NOT_KEY,
        KeyKind.NOT_KEY
    };

    @Override
    public String getFieldName(final int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public DataType getFieldType(final int columnIndex) {
        return columnTypes[columnIndex];
    }

    @Override
    public String getFieldTitle(final int columnIndex) {
        return columnDescriptions[columnIndex];
    }

    @Override
    public KeyKind getKeyKind(final int columnIndex) {
        return keyTypes[columnIndex];
    }

    @Override
    public String getRefColumn(final int columnIndex) {
        // Both referenced columns point to a column with their own name. For example, index 4
        // gives MESTNOST, which matches the key column name in LocalityColumnMeta.
        if (4 == columnIndex)
            return columnNames[columnIndex];
        else 
        if (5 == columnIndex)
            return columnNames[columnIndex];
        // Any other valid index throws IllegalArgumentException, and out-of-range indices throw
        // IndexOutOfBoundsException.
        if (ZemFormatBase.isValidIndex(this, columnIndex)) 
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int columnIndex) {
        // MESTNOST resolves to table MESTNOSTI, while NTP names a table equal to its own column
        // name.
        if (4 == columnIndex)
            return "MESTNOSTI";
        else 
        if (5 == columnIndex)
            return columnNames[columnIndex];
        if (ZemFormatBase.isValidIndex(this, columnIndex)) 
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        return columnNames.length;
    }

    @Override
    public boolean isHidden(int columnIndex) {
        return (3 == columnIndex);
    }
}
