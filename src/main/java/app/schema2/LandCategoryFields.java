/*
 * Defines a six-column table in which columns 0 to 3 come from
 * CadastreFormat2.propertyCategoryFormat and columns 4 and 5 are the BEG_DATE and END_DATE dates.
 * Columns 0 and 1 also act as references into POZEMLIMOTI and KATEGORIA. getRefColumn and
 * getRefTable answer together for those two columns, giving the same column name and the target
 * table.
 */
package app.schema2;

/**
 * Полета за БД Видове земи.
 */
final class LandCategoryFields implements FieldSchema {
    @Override
    public String getFieldName(int index) {
        if (4 > index) {
            return CadastreFormat2.propertyCategoryFormat.getFieldName(index);
        }
        if (4 == index) {
            // Дата на регистрацията
            return "BEG_DATE";
        }
        if (5 == index) {
            // Дата на отрегистрацията
            return "END_DATE";
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public DataType getFieldType(int index) {
        // Column 0 is forced to CHARACTER before any delegation, overriding whatever type the
        // borrowed schema gives it; columns 1 to 3 keep their borrowed types.
        if (0 == index) {
            return DataType.CHARACTER;
        }
        if (4 > index) {
            return CadastreFormat2.propertyCategoryFormat.getFieldType(index);
        }
        if (6 <= index) {
            throw new IndexOutOfBoundsException();
        }
        return DataType.DATE;
    }

    @Override
    public String getFieldTitle(int index) {
        if (4 > index) {
            return CadastreFormat2.propertyCategoryFormat.getFieldTitle(index);
        }
        if (4 == index) {
            // Дата на регистрацията
            return "Дата на регистрация";
        }
        if (5 == index) {
            // Дата на отрегистрацията
            return "Дата на отрегистрация";
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public KeyKind getKeyKind(int index) {
        if (4 > index) {
            return CadastreFormat2.propertyCategoryFormat.getKeyKind(index);
        }
        if (6 <= index) {
            throw new IndexOutOfBoundsException();
        }
        return KeyKind.NOT_KEY;
    }

    @Override
    public String getRefColumn(int index) {
        if (2 > index) {
            // The referenced column has the same name as the local one. For example, index 1
            // yields the borrowed field name, and getRefTable pairs it with KATEGORIA.
            return getFieldName(index);
        }
        // Columns 2 to 5 hold no references, so a valid index among them gets
        // IllegalArgumentException.
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(int index) {
        if (0 == index) {
            return "POZEMLIMOTI";
        }
        if (1 == index) {
            return "KATEGORIA";
        }
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        // Four borrowed columns plus the two date columns.
        return 6;
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
