/*
 * Describes a two-column table of MESTNOST codes and names. Both are character fields, and
 * MESTNOST is the only key. Neither column refers to another table, so both reference methods
 * throw for every index.
 */
package app.schema2;

final class LocalityColumnMeta implements FieldSchema {
    final String [] columnNames = {"MESTNOST", "IME"};
    final String [] columnDescriptions = {"Код на местност", "Име на местност"};

    @Override
    public String getFieldName(final int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public DataType getFieldType(int columnIndex) {
        // Types are not stored. Every valid index is CHARACTER, and an invalid one throws
        // IndexOutOfBoundsException.
        if (ZemFormatBase.isValidIndex(this, columnIndex)) 
            return DataType.CHARACTER;
        
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getFieldTitle(final int columnIndex) {
        return columnDescriptions[columnIndex];
    }

    @Override
    public KeyKind getKeyKind(final int columnIndex) {
        // Key kinds are hard-coded per index, so a column added to the name arrays also needs a
        // branch here.
        if (0 == columnIndex)
            return KeyKind.KEY;
        else 
        if (1 == columnIndex)
            return KeyKind.NOT_KEY;
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefColumn(final int columnIndex) {
        // A valid index throws IllegalArgumentException, which marks that the column has no
        // reference. An invalid one throws IndexOutOfBoundsException.
        if (ZemFormatBase.isValidIndex(this, columnIndex)) 
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int columnIndex) {
        if (ZemFormatBase.isValidIndex(this, columnIndex)) 
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        return columnNames.length;
    }

    @Override
    public boolean isHidden(final int columnIndex) {
        return false;
    }
}
