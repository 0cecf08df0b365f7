/*
 * Three columns: the first two names come from CadastreFormat2.otherDataFormat, the third is
 * PLOSHT; all are numeric, non-key, never hidden and have no reference.
 */
package app.schema2;

final class ContourAreaSchema implements FieldSchema {
    /**
     * Titles in column order; the array length also drives getFieldCount and therefore every
     * isValidIndex check.
     */
    final String[] fieldNames = {"Номер на контур от регулационния план", "Идентификатор на имот", "Обща площ на сечението"};

    @Override
    public String getFieldName(int fieldIndex) {
        // Indexes below 2, negative ones included, are forwarded, so their bounds handling is
        // whatever otherDataFormat does.
        if (2 > fieldIndex) {
            return CadastreFormat2.otherDataFormat.getFieldName(fieldIndex);
        } else if (2 != fieldIndex) {
            throw new IndexOutOfBoundsException();
        } else {
            return "PLOSHT";
        }
    }

    @Override
    public DataType getFieldType(int fieldIndex) {
        if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
            throw new IndexOutOfBoundsException();
        } else {
            return DataType.NUMERIC;
        }
    }

    @Override
    public String getFieldTitle(int fieldIndex) {
        // No explicit bounds check: an index outside 0..2 fails with
        // ArrayIndexOutOfBoundsException from the array.
        return this.fieldNames[fieldIndex];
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
        // A valid index gives IllegalArgumentException, an invalid one IndexOutOfBoundsException,
        // letting callers tell "no reference" from a bad index.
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
        return this.fieldNames.length;
    }
}
