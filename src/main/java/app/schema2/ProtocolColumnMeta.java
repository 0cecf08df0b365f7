/*
 * Describes a six-column table keyed by the IDENTM, IDENTI and IDENTN triple, followed by TYPE, an
 * operator code COD and a DATE. The columns are kept in parallel arrays indexed by column. TYPE
 * and COD are the only columns with references.
 */
package app.schema2;

final class ProtocolColumnMeta implements FieldSchema {
    final String [] columnNames = {"IDENTM", "IDENTI", "IDENTN", 
        "TYPE","COD", 
        "DATE"};
    final String [] columnDescriptions = {"Идентификатор на масив (кад. район)", "Идентификатор на имот", "Идентификатор на ниско ниво",
        "Вид","Код на оператора",
        "Дата"};
    final DataType [] columnTypes = {
        DataType.NUMERIC,DataType.NUMERIC,DataType.NUMERIC,
        DataType.CHARACTER,DataType.CHARACTER,
        DataType.DATE
    };
    final int [] columnLengths = {4,4,2,
                2,3,
                10
    };

    /**
     * TYPE is NOT_KEY yet still answers the reference methods below. So here the key kind alone
     * does not show which columns have references.
     */
    final KeyKind [] keyTypes = {KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
        KeyKind.NOT_KEY,KeyKind.REF_TABLE_FIELD,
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
        // Indices 3 and 4 each refer to a column with their own name: TYPE in PROTOCOLTYPE and COD
        // in OPERATORI.
        if (3 == columnIndex)
            return columnNames[columnIndex];
        else 
        if (4 == columnIndex)
            return columnNames[columnIndex];
        // The remaining valid indices throw IllegalArgumentException, and invalid ones throw
        // IndexOutOfBoundsException.
        if (ZemFormatBase.isValidIndex(this, columnIndex)) 
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int columnIndex) {
        if (3 == columnIndex)
            return "PROTOCOLTYPE";
        else 
        if (4 == columnIndex)
            return "OPERATORI";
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
        // TYPE is the only hidden column.
        return (3 == columnIndex);
    }
}
