/*
 * Builds a six-column schema from the first four columns of CadFormat.easementSchema followed by
 * two date columns, BEG_DATE at 4 and END_DATE at 5. Each method forwards indices below 4 to the
 * easement schema, answers 4 and 5 itself, and throws IndexOutOfBoundsException past them.
 */
package app.schema2;

final class ExtendedDateColumns implements FieldSchema {
    ExtendedDateColumns() {
    }

    @Override
    public String getFieldName(int index) {
        // Negative indices also satisfy this test, so their handling is left to the easement
        // schema.
        if (4 > index) {
            return CadFormat.easementSchema.getFieldName(index);
        }
        if (4 == index) {
            return "BEG_DATE";
        }
        if (5 == index) {
            return "END_DATE";
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public FieldSchema.DataType getFieldType(int index) {
        if (4 > index) {
            return CadFormat.easementSchema.getFieldType(index);
        }
        // Reaching here means the index is at least 4. Both date columns are DATE, and an index
        // rejected by isValidIndex throws.
        if (ZemFormatBase.isValidIndex(this, index)) {
            return FieldSchema.DataType.DATE;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getFieldTitle(int index) {
        if (4 > index) {
            return CadFormat.easementSchema.getFieldTitle(index);
        }
        if (4 == index) {
            return "Дата на регистрация";
        }
        if (5 == index) {
            return "Дата на отрегистрация";
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public FieldSchema.KeyKind getKeyKind(final int index) {
        if (4 > index) {
            return CadFormat.easementSchema.getKeyKind(index);
        }
        if (ZemFormatBase.isValidIndex(this, index)) {
            return FieldSchema.KeyKind.NOT_KEY;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefColumn(final int index) {
        if (4 > index) {
            return CadFormat.easementSchema.getRefColumn(index);
        }
        // The two date columns reference nothing, so asking for their referenced column is an
        // IllegalArgumentException rather than a bounds error.
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int index) {
        if (4 > index) {
            return CadFormat.easementSchema.getRefTable(index);
        }
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        return 6;
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
