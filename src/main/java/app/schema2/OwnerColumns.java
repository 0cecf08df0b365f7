/*
 * Describes the seven columns of a property table. Its classification columns point to built-in
 * code lists, and its street column points to the ULIC table. Each column's name, type, width and
 * title sit at the same index in parallel arrays. The key kind array and the two reference lookups
 * must agree: built-in references 1 to 3 and the street reference 4 are the only indexes the
 * lookups resolve.
 */
package app.schema2;

/**
 * Колони на имот с указатели към класификатори и улици.
 */
final class OwnerColumns implements FieldSchema {

    final DataType[] types = { DataType.NUMERIC, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER,
            DataType.LONG, DataType.CHARACTER, DataType.CHARACTER };

    final String[] names = { "IDENT", "VIDT", "NTP", "VIDS", "NULIC", "ADDRNUM", "NOMER1" };

    final int[] lengths = { 9, 1, 4, 2, 5, 4, 10 };

    final String[] descriptions = {
            "Идентификатор на имот",                   /* IDENT */
            "Вид територия",                           /* VIDT */
            "Начин на трайно ползване",                /* NTP */
            "Вид собственост",                         /* VIDS */
            "Адрес на имота - улица",                  /* NULIC */
            "Адрес на имота - номер",                  /* ADDRNUM */
            "Стар кадастрален номер"                   /* NOMER1 */
    };

    @Override
    public int getFieldCount() {
        return names.length;
    }

    @Override
    public String getFieldName(int columnIndex) {
        return names[columnIndex];
    }

    @Override
    public DataType getFieldType(int columnIndex) {
        return types[columnIndex];
    }

    @Override
    public String getFieldTitle(int columnIndex) {
        return descriptions[columnIndex];
    }

    final KeyKind[] keyKinds = {
            KeyKind.KEY,
            /* VIDT */ KeyKind.REF_BUILT_IN,
            /* NTP */ KeyKind.REF_BUILT_IN,
            /* VIDS */ KeyKind.REF_BUILT_IN,
            /* NULIC */ KeyKind.REF_TABLE_FIELD,
            /* ADDRNUM */ KeyKind.NOT_KEY,
            /* NOMER1 */ KeyKind.NOT_KEY
    };

    @Override
    public FieldSchema.KeyKind getKeyKind(int columIndex) {
        // Unlike the reference lookups, an out-of-range index here fails with
        // ArrayIndexOutOfBoundsException from the array.
        return keyKinds[columIndex];
    }

    @Override
    public String getRefColumn(int columIndex) {
        // Each reference names a column by this column's own name; for example, index 4 gives
        // NULIC. A valid non-reference column throws IllegalArgumentException, and a rejected
        // index throws IndexOutOfBoundsException.
        if (1 == columIndex || 2 == columIndex || 3 == columIndex || 4 == columIndex)
            return getFieldName(columIndex);
        else if (ZemFormatBase.isValidIndex(this, columIndex))
            throw new IllegalArgumentException();
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(int columIndex) {
        // For built-in references the table takes the column's name, so index 2 gives NTP, while
        // the street column 4 uses the ULIC table.
        if (1 == columIndex || 2 == columIndex || 3 == columIndex)
            return getFieldName(columIndex);
        else if (4 == columIndex)
            return "ULIC";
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
