/*
 * Two numeric columns, PIDENT and IDENT, none of them a key, hidden, or a reference to another
 * table.
 */
package app.schema2;

final class ParcelIdentSchema implements FieldSchema {
    @Override
    public String getFieldName(int fieldIndex) {
        // Index 0 maps to PIDENT and 1 to IDENT; any other value, negative included, throws
        // IndexOutOfBoundsException.
        if (fieldIndex == 0) {
            return "PIDENT";
        } else if (1 != fieldIndex) {
            throw new IndexOutOfBoundsException();
        } else {
            return "IDENT";
        }
    }

    @Override
    public DataType getFieldType(int fieldIndex) {
        // Type and key checks go through isValidIndex, so they agree with getFieldCount, while
        // name and title use explicit if-chains that must be kept in step.
        if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
            throw new IndexOutOfBoundsException();
        } else {
            return DataType.NUMERIC;
        }
    }

    @Override
    public String getFieldTitle(int fieldIndex) {
        if (fieldIndex == 0) {
            return "Номер на парцела от регулационния план";
        } else if (1 != fieldIndex) {
            throw new IndexOutOfBoundsException();
        } else {
            return "Идентификатор на имота от кадастралния план";
        }
    }

    @Override
    public KeyKind getKeyKind(int fieldIndex) {
        if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
            throw new IndexOutOfBoundsException();
        } else {
            return KeyKind.NOT_KEY;
        }
    }

    @Override
    public boolean isHidden(int fieldIndex) {
        return false;
    }

    @Override
    public String getRefColumn(int fieldIndex) {
        // A valid index throws IllegalArgumentException, an invalid one IndexOutOfBoundsException,
        // so callers can distinguish "no reference" from a bad index.
        if (ZemFormatBase.isValidIndex(this, fieldIndex)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefTable(int fieldIndex) {
        if (ZemFormatBase.isValidIndex(this, fieldIndex)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getFieldCount() {
        // Fixed at 2 to match the two branches in the name and title chains.
        return 2;
    }
}
