/*
 * Two integer columns, POCHID (the only key) and KATEG; neither is hidden and neither has a
 * reference.
 */
package app.schema2;

final class LandCategorySchema implements FieldSchema {
    @Override
    public String getFieldName(int fieldIndex) {
        // Each per-index getter is a hand-written if-chain over indexes 0 and 1; adding a column
        // means extending every chain and getFieldCount together.
        if (fieldIndex == 0) {
            return "POCHID";
        } else if (1 != fieldIndex) {
            throw new IndexOutOfBoundsException();
        } else {
            return "KATEG";
        }
    }

    @Override
    public DataType getFieldType(int fieldIndex) {
        if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
            throw new IndexOutOfBoundsException();
        } else {
            return DataType.INTEGER;
        }
    }

    @Override
    public String getFieldTitle(int fieldIndex) {
        if (fieldIndex == 0) {
            return "Номер на контур на\u00a0почвена категория";
        } else if (1 != fieldIndex) {
            throw new IndexOutOfBoundsException();
        } else {
            return "Почвена категория";
        }
    }

    @Override
    public KeyKind getKeyKind(int fieldIndex) {
        if (fieldIndex == 0) {
            return KeyKind.KEY;
        } else if (1 != fieldIndex) {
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
        // Every valid index throws IllegalArgumentException since no column refers to another
        // table; invalid ones throw IndexOutOfBoundsException.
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
        // Hard-coded; it must equal the number of branches above, because isValidIndex reads it.
        return 2;
    }
}
