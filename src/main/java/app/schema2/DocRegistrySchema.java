/*
 * Describes a nine-field record through parallel arrays that share one zero-based field index, so
 * entry i of types, names, lengths, keyKinds and descriptions all describe the same field. The
 * plain getters read those arrays directly, so an index outside 0..8 ends in
 * ArrayIndexOutOfBoundsException. The reference getters answer only for the one field that links
 * to another table and throw for every other index. Only the first three fields are keys.
 */
package app.schema2;

final class DocRegistrySchema implements FieldSchema {
    final DataType[] types = new DataType[]
            { DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC,
              DataType.INTEGER, DataType.LONG,
              DataType.NUMERIC,
              DataType.CHARACTER,
              DataType.DATE, DataType.DATE };
    final String[] names = new String[]
            { "IDENTM", "IDENTI", "IDENTN",
              "NOBEKT", "DOCCOD", "SUMA",
              "NOTNOMER", "NOTDATE", "REGDATE" };
    /**
     * Field widths, one per field in the same order as names.
     */
    final int[] lengths = new int[] { 4, 4, 2, 3, 10, 9, 6, 10, 10 };
    final KeyKind[] keyKinds = new KeyKind[]
            { KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
              KeyKind.NOT_KEY,
              KeyKind.REF_TABLE_FIELD,
              KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY };

    final String[] descriptions = new String[] {
            "Идентификатор на масив (кад. район)",
            "Идентификатор на имот",
            "Идентификатор на ниско ниво",
            "Номер на обект в сграда",
            "Код на документа",
            "Сума в лв.",
            "Номер на отбелязване в нот. книга за заличаване",
            "Дата на заличаване в нот. книга",
            "Дата на регистрация" };

    @Override
    public String getFieldName(final int zero_based_index) {
        return names[zero_based_index];
    }

    @Override
    public DataType getFieldType(final int zero_based_index) {
        return types[zero_based_index];
    }

    @Override
    public String getFieldTitle(final int zero_based_index) {
        return descriptions[zero_based_index];
    }

    @Override
    public KeyKind getKeyKind(final int zero_based_index) {
        return keyKinds[zero_based_index];
    }

    @Override
    public String getRefColumn(final int zero_based_index) {
        // Field 4 is the only REF_TABLE_FIELD here; it points at the DOCS table through a column
        // with its own name, DOCCOD.
        switch ( zero_based_index ) {
            case 4:
                return names[4];
        }
        // Any other index throws: one rejected by ZemFormatBase.isValidIndex gives
        // IndexOutOfBoundsException, and a valid field that is not a reference gives
        // IllegalArgumentException.
        if ( !ZemFormatBase.isValidIndex(this, zero_based_index) )
            throw new IndexOutOfBoundsException();
        throw new IllegalArgumentException();
    }

    @Override
    public String getRefTable(final int zero_based_index) {
        switch ( zero_based_index ) {
            case 4:
                return "DOCS";
        }
        if ( !ZemFormatBase.isValidIndex(this, zero_based_index) )
            throw new IndexOutOfBoundsException();
        throw new IllegalArgumentException();
    }

    @Override
    public int getFieldCount() {
        // Hard-coded, so it has to stay equal to the array lengths when a field is added or
        // removed.
        return 9;
    }

    @Override
    public boolean isHidden(final int zero_based_index) {
        return false;
    }
}
