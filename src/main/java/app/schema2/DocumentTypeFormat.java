/*
 * Describes a two-column code list: COD, which is the key, and IME, and both have character type.
 * Names and titles come from parallel arrays, so index i reads position i of each array. No column
 * refers to another table, so both reference methods throw for every index. The exception type
 * tells a valid column (IllegalArgumentException) from an invalid one (IndexOutOfBoundsException).
 */
package app.schema2;

final class DocumentTypeFormat implements FieldSchema {
    /* package */ final String[] columnNames = new String[]{
            "COD",
            "IME"
    };

    /* package */ final String[] columnDescriptions = new String[]{
            "Код на документ",
            "Име на документ"
    };

    @Override
    public String getFieldName(int inx) {
        return columnNames[inx];
    }

    @Override
    public DataType getFieldType(int inx) {
        // Checks the range first, because every column has the same type and there is no array
        // access to fail on a bad index.
        if (ZemFormatBase.isValidIndex(this, inx))
            return DataType.CHARACTER;
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getFieldTitle(int inx) {
        return columnDescriptions[inx];
    }

    @Override
    public boolean isHidden(int inx) {
        return false;
    }

    @Override
    public KeyKind getKeyKind(int inx) {
        if (inx == 0) {
            return KeyKind.KEY;
        } else if (1 == inx) {
            return KeyKind.NOT_KEY;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefColumn(int inx) {
        if (ZemFormatBase.isValidIndex(this, inx)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefTable(int inx) {
        if (ZemFormatBase.isValidIndex(this, inx)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getFieldCount() {
        // Must match the length of both arrays.
        return 2;
    }
}
