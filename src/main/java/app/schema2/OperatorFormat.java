/*
 * Describes a two-column code list, COD and IME; both columns have character type and neither is a
 * key. Names and titles are read by index from parallel arrays. Type and key kind are the same for
 * every column, so they are returned after a range check. No column refers elsewhere, so both
 * reference methods throw: IllegalArgumentException for a valid index and
 * IndexOutOfBoundsException otherwise.
 */
package app.schema2;

final class OperatorFormat implements FieldSchema {
    /* package */ final String[] columnNames = new String[]{
            "COD",
            "IME"
    };

    /* package */ final String[] columnDescriptions = new String[]{
            "Код на оператор",
            "Име на оператор"
    };

    @Override
    public String getFieldName(int inx) {
        return columnNames[inx];
    }

    @Override
    public DataType getFieldType(int inx) {
        if (ZemFormatBase.isValidIndex(this, inx)) {
            return DataType.CHARACTER;
        } else {
            throw new IndexOutOfBoundsException();
        }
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
        // Unlike in DocumentTypeFormat, COD is not marked KEY here.
        if (ZemFormatBase.isValidIndex(this, inx)) {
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
        return 2;
    }
}
