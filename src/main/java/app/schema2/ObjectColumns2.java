/*
 * Describes the thirteen columns of a self-contained object table, with name, type, width and
 * title kept in parallel arrays that are read by index. Several names and titles are copied from
 * the CadFormat, CadFormatV1 and CadFormatV4 schemas while this object is built, so those schemas
 * must be ready first. Key and reference lookups classify columns by fixed indexes: 0 is the key,
 * 2 and 3 are built-in references, and 5 points into the ADDRESS table. An index that fails the
 * range check gives IndexOutOfBoundsException, while a valid column with no reference gives
 * IllegalArgumentException.
 */
package app.schema2;

final class ObjectColumns2 implements FieldSchema {

    final DataType[] types = { DataType.CHARACTER, DataType.CHARACTER, DataType.INTEGER, DataType.INTEGER,
             DataType.CHARACTER, DataType.LONG, DataType.CHARACTER, DataType.CHARACTER, DataType.NUMERIC,
             DataType.INTEGER, DataType.CHARACTER, DataType.DATE, DataType.DATE };

    /**
     * Entries taken from other schemas are fixed when this object is built, so later changes to
     * those schemas are not seen here.
     */
    final String[] names = { "IDENT",/*K*/ "REM", CadFormat.apartsSchema.getFieldName(1), "VIDS",
            CadFormatV4.realEstateColumns.getFieldName(7), "ADDRCODE",
            CadFormatV1.personsColumns.getFieldName(9), CadFormatV1.personsColumns.getFieldName(10),
            CadFormat.apartsSchema.getFieldName(8), CadFormat.apartsSchema.getFieldName(9),
            CadFormat.apartsSchema.getFieldName(10),
            "BEG_DATE", "END_DATE" };

    final int[] lengths = { 20, 20, 3, 2, 20, 10, 4, 4, 11, 2, 80, 10, 10 };

    final String[] descriptions = {
            "Идентификатор на самостоятелен обект",   /* 0 IDENT */
            "Описание на обекта",                     /* 1 REM */
            "Предназначение на обекта",               /* 2 */
            CadFormatV1.imotiColumns.getFieldTitle(3),   /* 3 VIDS */
            CadFormatV4.realEstateColumns.getFieldTitle(7), /* 4 */
            "Код на адрес",                      /* 5 ADDRCODE */
            CadFormat.apartsSchema.getFieldTitle(6),       /* 6 */
            CadFormat.apartsSchema.getFieldTitle(7),       /* 7 */
            CadFormat.apartsSchema.getFieldTitle(8),       /* 8 */
            CadFormat.apartsSchema.getFieldTitle(9),       /* 9 */
            CadFormat.apartsSchema.getFieldTitle(10),      /* A */
            "Дата на регистрация",                       /* B BEG_DATE */
            "Дата на отрегистрация"                      /* C END_DATE */
    };

    @Override
    public int getFieldCount() {
        return names.length;
    }

    /** Имена по подразбиране за колоните от таблицата. */
    @Override
    public String getFieldName(int columnIndex) {
        return names[columnIndex];
    }

    /** Тип данни за поле с указан индекс. */
    @Override
    public DataType getFieldType(int columnIndex) {
        return types[columnIndex];
    }

    /** Подразбиращо се описание за колоните от таблицата. */
    @Override
    public String getFieldTitle(int columnIndex) {
        return descriptions[columnIndex];
    }

    /** Показва дали полето е ключ, както и какъв вид е ключа. */
    @Override
    public KeyKind getKeyKind(int columIndex) {
        // Fixed indexes are tested before the range check. For example, index 5 returns
        // REF_TABLE_FIELD without consulting isValidIndex, while index 20 reaches that check and,
        // if it is rejected, throws IndexOutOfBoundsException.
        if (0 == columIndex)
            return KeyKind.KEY;
        else if (2 == columIndex || 3 == columIndex)
            return KeyKind.REF_BUILT_IN;
        else if (5 == columIndex)
            return KeyKind.REF_TABLE_FIELD;
        else if (ZemFormatBase.isValidIndex(this, columIndex))
            return KeyKind.NOT_KEY;
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefColumn(int columIndex) {
        // The referenced column carries the same name as this column; for example, index 5 gives
        // ADDRCODE.
        if (2 == columIndex || 3 == columIndex || 5 == columIndex)
            return names[columIndex];
        else if (ZemFormatBase.isValidIndex(this, columIndex))
            throw new IllegalArgumentException();
        else
            throw new IndexOutOfBoundsException();
    }

    /** Показва таблицата, на която трябва да бъде указателя. */
    @Override
    public String getRefTable(int columIndex) {
        // Built-in references 2 and 3 use the column name as the table name, and the address code
        // column 5 points to ADDRESS.
        if (2 == columIndex || 3 == columIndex)
            return names[columIndex];
        else if (5 == columIndex)
            return "ADDRESS";
        else if (ZemFormatBase.isValidIndex(this, columIndex))
            throw new IllegalArgumentException();
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public boolean isHidden(int columIndex) {
        return false;
    }

}
