/*
 * Describes an eight-column table whose fixed metadata is held in parallel arrays, where position
 * i of each array belongs to column i. Two identifier triples form the key. They are followed by a
 * hidden TYPE column that refers to HISTORYTYPE, and a REGDATE date.
 */
package app.schema2;

final class IdentifierColumnMeta implements FieldSchema {
    /**
     * getFieldCount reads this array's length, so the other arrays read by the getters must keep
     * the same length and order. Otherwise lookups of later columns throw
     * ArrayIndexOutOfBoundsException.
     */
    final String [] columnNames = {"IDENTM1", "IDENTI1", "IDENTN1", 
        "IDENTM2", "IDENTI2", "IDENTN2",
        "TYPE",
        "REGDATE"};
    final String [] columnDescriptions = {"Идентификатор на масив (кад. район)", "Идентификатор на имот", "Идентификатор на ниско ниво",
        "Идентификатор на масив (кад. район)", "Идентификатор на имот", "Идентификатор на ниско ниво",
        "Начин на получаване",
        "Дата на регистрация"};
    final DataType [] columnTypes = {
        DataType.NUMERIC,DataType.NUMERIC,DataType.NUMERIC,
        DataType.NUMERIC,DataType.NUMERIC,DataType.NUMERIC,
        DataType.INTEGER,
        DataType.DATE
    };
    final int [] columnLengths = {4,4,2,
        4,4,2,
        1,
        10
    };

    final KeyKind [] keyTypes = {KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
        KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
        KeyKind.NOT_KEY,
        KeyKind.NOT_KEY
    };

    @Override
    public String getFieldName(final int columnIndex) {
        // The array is indexed directly, so an index outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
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
        // Only TYPE, at index 6, has a reference, to a column of the same name. Other valid
        // indices throw IllegalArgumentException, and invalid ones throw
        // IndexOutOfBoundsException.
        if (6 == columnIndex)
            return columnNames[6];
        if (ZemFormatBase.isValidIndex(this, columnIndex)) 
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int columnIndex) {
        if (6 == columnIndex)
            return "HISTORYTYPE";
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
        // TYPE is the single hidden column.
        return (6 == columnIndex);
    }
}
