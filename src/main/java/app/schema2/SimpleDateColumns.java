/*
 * Builds a four-column schema from the first two columns of CadastreFormat2.locationFormat plus
 * two date columns, BEG_DATE at 2 and END_DATE at 3. Names, types and titles for indices below 2
 * are forwarded, and the rest is answered here. No column references another table, so the two
 * reference methods never return normally.
 */
package app.schema2;

final class SimpleDateColumns implements FieldSchema {
    SimpleDateColumns() {
    }

    @Override
    public String getFieldName(final int index) {
        // Negative indices also pass this test and are left to locationFormat to reject.
        if (2 > index) {
            return CadastreFormat2.locationFormat.getFieldName(index);
        }
        if (2 == index) {
            return "BEG_DATE";
        }
        if (3 == index) {
            return "END_DATE";
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public FieldSchema.DataType getFieldType(int index) {
        if (2 > index) {
            return CadastreFormat2.locationFormat.getFieldType(index);
        }
        if (2 == index || 3 == index) {
            return FieldSchema.DataType.DATE;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getFieldTitle(int index) {
        if (2 > index) {
            return CadastreFormat2.locationFormat.getFieldTitle(index);
        }
        if (2 == index) {
            return "Дата на регистрация";
        }
        if (3 == index) {
            return "Дата на отрегистрация";
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public FieldSchema.KeyKind getKeyKind(final int index) {
        // Column 0 is reported as the key without asking locationFormat; every other valid column,
        // including the borrowed column 1, is NOT_KEY.
        if (index == 0) {
            return FieldSchema.KeyKind.KEY;
        }
        if (ZemFormatBase.isValidIndex(this, index)) {
            return FieldSchema.KeyKind.NOT_KEY;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefColumn(final int index) {
        // A valid index throws IllegalArgumentException because no column has a reference; only
        // bad indices get the bounds error.
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int index) {
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        return 4;
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
