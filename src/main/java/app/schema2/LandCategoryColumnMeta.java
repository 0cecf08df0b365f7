/*
 * Describes a three-column table of IDENT, KATEG and NVAST, stored in parallel arrays indexed by
 * column. IDENT refers to the IDENT column of IMOTI, NVAST refers to a table named NVAST, and
 * KATEG refers to nothing.
 */
package app.schema2;

final class LandCategoryColumnMeta implements FieldSchema {
    final String [] columnNames = {"IDENT", 
        "KATEG", "NVAST"};
    final String [] columnDescriptions = {
        "Идентификатор на имот",
        "Преобладаваща категория на земята",
        "Начин на възстановяване"};
    final DataType [] columnTypes = {
        DataType.NUMERIC, 
        DataType.INTEGER, DataType.INTEGER
    };
    final int [] columnLengths = {9,
                2,
                1,
    };

    /**
     * In this class the key kinds line up with the reference methods: the REF_TABLE_FIELD and
     * REF_BUILT_IN columns return a target, and the NOT_KEY column throws.
     */
    final KeyKind [] keyTypes = {KeyKind.REF_TABLE_FIELD,
        KeyKind.NOT_KEY, KeyKind.REF_BUILT_IN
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
        // Answered by explicit index tests, not through the arrays. Index 1 throws
        // IllegalArgumentException. Any index outside 0 to 2, including a negative one, throws
        // IndexOutOfBoundsException.
        if (0 == columnIndex)
            return "IDENT";
        else 
        if (1 == columnIndex)
            throw new IllegalArgumentException();
        else 
        if (2 == columnIndex)
            return "NVAST";
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int columnIndex) {
        // Index 2 names a table equal to its own column name, NVAST.
        if (0 == columnIndex)
            return "IMOTI";
        else 
        if (1 == columnIndex)
            throw new IllegalArgumentException();
        else 
        if (2 == columnIndex)
            return "NVAST";
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        return columnNames.length;
    }

    @Override
    public boolean isHidden(int columnIndex) {
        return false;
    }
}
