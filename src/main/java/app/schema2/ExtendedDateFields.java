/*
 * Describes a four-column table whose columns 0 and 1 are borrowed from
 * CadastreFormat2.categoryFormat and whose columns 2 and 3 hold the registration and
 * deregistration dates. Each accessor tests the index against the fixed bounds 2 and 4. Below 2 it
 * delegates, at 2 or 3 it answers locally, and above that it throws IndexOutOfBoundsException.
 */
package app.schema2;

/**
 * Полета за БД Разширена дата.
 */
final class ExtendedDateFields implements FieldSchema {
    @Override
    public String getFieldName(int index) {
        // Indexes 0 and 1 mirror the shared category schema, so a change to that schema changes
        // this table too.
        if (2 > index) {
            return CadastreFormat2.categoryFormat.getFieldName(index);
        }
        if (2 == index) {
            // Дата на регистрацията
            return "BEG_DATE";
        }
        if (3 == index) {
            // Дата на отрегистрацията
            return "END_DATE";
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public DataType getFieldType(int index) {
        if (2 > index) {
            return CadastreFormat2.categoryFormat.getFieldType(index);
        }
        // Columns 2 and 3 are both dates, so one return covers them once index 4 and above are
        // rejected.
        if (4 <= index) {
            throw new IndexOutOfBoundsException();
        }
        return DataType.DATE;
    }

    @Override
    public String getFieldTitle(int index) {
        if (2 > index) {
            return CadastreFormat2.categoryFormat.getFieldTitle(index);
        }
        if (2 == index) {
            // Дата на регистрацията
            return "Дата на регистрация";
        }
        if (3 == index) {
            // Дата на отрегистрацията
            return "Дата на отрегистрация";
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public KeyKind getKeyKind(int index) {
        if(2 > index) {
            return CadastreFormat2.categoryFormat.getKeyKind(index);
        }
        if (4 <= index) {
            throw new IndexOutOfBoundsException();
        }
        return KeyKind.NOT_KEY;
    }

    @Override
    public String getRefColumn(int index) {
        // No column of this table is a reference, so an index that isValidIndex accepts gets
        // IllegalArgumentException and any other index gets IndexOutOfBoundsException.
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(int index) {
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        // Must stay in step with the hard-coded bounds 2, 3 and 4 in the methods above.
        return 4;
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
