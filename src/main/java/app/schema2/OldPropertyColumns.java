/*
 * Describes a link table that pairs a new property with the old one it came from. It holds three
 * NUMERIC identifier parts for the new property, the same three for the old one, then how the
 * property was obtained and details of the old settlement. Parallel arrays give the name, type,
 * width and title for each index. The six identifier columns together form the key, no column is a
 * reference, and only TYPE is hidden.
 */
package app.schema2;

/**
 * Columns linking a new property to an old one.
 */
final class OldPropertyColumns implements FieldSchema {

    final DataType[] types = { DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC,
            DataType.NUMERIC, DataType.NUMERIC, DataType.INTEGER,
            DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER, DataType.DATE };

    final String[] names = {
            "IDENTM1", "IDENTI1", "IDENTN1",
            "IDENTM2", "IDENTI2", "IDENTN2",
            "TYPE", "EKATTE", "VID", "IME", "REGDATE"
    };

    final int[] lengths = {4, 4, 2, 4, 4, 2, 1, 5, 4, 20, 10};

    final String[] descriptions = {
            "Идентификатор на масив (кад. район) за\tнов имот",           /* IDENTM1 */
            "Идентификатор на имот за нов имот",                          /* IDENTI1 */
            "Идентификатор на ниско ниво за нов имот",                    /* IDENTN1 */
            "Идентификатор на масив (кад. район) за\tстар имот",          /* IDENTM2 */
            "Идентификатор на имот за стар имот",                         /* IDENTI2 */
            "Идентификатор на ниско ниво за стар имот",                   /* IDENTN2 */
            "Начин на получаване",                                        /* TYPE */
            "ЕКАТТЕ на старото землище",                                  /* EKATTE */
            "вид на старото НМ – гр.,с.",                                 /* VID */
            "име на старото НМ",                                          /* IME */
            "Дата на регистрация"                                         /* REGDATE */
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
    public DataType getFieldType(int fieldIndex) {
        return types[fieldIndex];
    }

    @Override
    public String getFieldTitle(int fieldIndex) {
        return descriptions[fieldIndex];
    }

    /**
     * Indexes 0 to 5 are KEY, so the key spans both the new and the old property; indexes 6 to 10
     * are NOT_KEY.
     */
    final KeyKind[] keys = new KeyKind[] { KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
            KeyKind.KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY };

    @Override
    public KeyKind getKeyKind(int index) {
        return keys[index];
    }

    @Override
    public String getRefColumn(int index) {
        // No column here is a reference, so a call that gets past the isValidIndex call ends in
        // IllegalArgumentException.
        ZemFormatBase.isValidIndex(this, index);
        throw new IllegalArgumentException();
    }

    @Override
    public String getRefTable(int index) {
        ZemFormatBase.isValidIndex(this, index);
        throw new IllegalArgumentException();
    }

    /** Колоната TYPE е скрита. */
    @Override
    public boolean isHidden(int index) {
        // TYPE sits at index 6, and every other index, including one out of range, is reported as
        // visible.
        return 6 == index;
    }

}
