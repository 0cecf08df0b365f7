/*
 * Defines a four-column table. Columns 0 and 1 are text columns named after
 * CadastreFormat2.otherDataFormat, and columns 2 and 3 are the BEG_DATE and END_DATE dates. Column
 * 1 is the only reference and points at IDENT in POZEMLIMOTI. getKeyKind, getRefColumn and
 * getRefTable each handle index 1 before they validate the index.
 */
package app.schema2;

/**
 * Полета за БД Регистрационни данни.
 */
final class RegistrationDateFields implements FieldSchema {
    @Override
    public String getFieldName(int index) {
        if (2 > index) {
            return CadastreFormat2.otherDataFormat.getFieldName(index);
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
        // Negative indexes are rejected first; otherwise the next test would classify them as
        // CHARACTER.
        if (0 > index) {
            throw new IndexOutOfBoundsException();
        }
        if (2 > index) {
            return DataType.CHARACTER;
        }
        if (4 <= index) {
            throw new IndexOutOfBoundsException();
        }
        return DataType.DATE;
    }

    @Override
    public String getFieldTitle(int index) {
        // Only the title of column 1 is borrowed; column 0 has its own literal title.
        switch (index) {
        case 0:
            // Номер на УПИ от регулационния план
            return "Номер на УПИ от регулационния план";

        case 1:
            return CadastreFormat2.otherDataFormat.getFieldTitle(1);

        case 2:
            // Дата на регистрацията
            return "Дата на регистрация";

        case 3:
            // Дата на отрегистрацията
            return "Дата на отрегистрация";

        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public KeyKind getKeyKind(int index) {
        if (1 == index) {
            return KeyKind.REF_TABLE_FIELD;
        }
        // Index 1 has already returned, so this check only decides between NOT_KEY and an
        // exception for the remaining indexes.
        if (!ZemFormatBase.isValidIndex(this, index)) {
            throw new IndexOutOfBoundsException();
        }
        return KeyKind.NOT_KEY;
    }

    @Override
    public String getRefColumn(int index) {
        if (1 == index) {
            return "IDENT";
        }
        // Any index other than 1 that isValidIndex accepts holds no reference and gets
        // IllegalArgumentException; the rest get IndexOutOfBoundsException.
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(int index) {
        if (1 == index) {
            return "POZEMLIMOTI";
        }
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
