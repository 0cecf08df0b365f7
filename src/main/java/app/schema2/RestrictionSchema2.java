/*
 * Describes a nine-field record through parallel arrays that share one zero-based field index.
 * Field 3 is a built-in reference to TYPESERV, and fields 4 and 5 both refer to DOCS. The
 * reference getters answer only for these three and throw for the rest. Field 6 is the one hidden
 * field.
 */
package app.schema2;

final class RestrictionSchema2 implements FieldSchema {
    final DataType[] types = new DataType[]
            { DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC,
              DataType.CHARACTER,
              DataType.LONG, DataType.LONG,
              DataType.CHARACTER,
              DataType.DATE, DataType.DATE };
    final String[] names = new String[]
            { "IDENTM", "IDENTI", "IDENTN",
              "TYPE",
              "DOCCOD", "DOCCOD1",
              "STATUS",
              "REGDATE", "REGDATE1" };
    /**
     * Field widths in the same order as names.
     */
    final int[] lengths = new int[] { 4, 4, 2, 2, 10, 10, 2, 10, 10 };
    final KeyKind[] keyKinds = new KeyKind[]
            { KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
              KeyKind.REF_BUILT_IN,
              KeyKind.REF_TABLE_FIELD, KeyKind.REF_TABLE_FIELD,
              KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY };

    final String[] descriptions = new String[] {
            "Идентификатор на масив (кад. район)",
            "Идентификатор на имот",
            "Идентификатор на ниско ниво",
              "Тип на ограничението",
            "Код на документа",
            "Код на документа за отмяна",
              "Състояние на ограничението",
            "Дата на регистрация",
            "Дата на регистрация на отмяната"
            };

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
        // Field 3 uses TYPESERV as both the table and the column name.
        switch ( zero_based_index ) {
            case 3:
                return "TYPESERV";
            // Both document fields join on DOCCOD, the name at index 4, so DOCCOD1 matches a DOCS
            // row by that column too.
            case 4: case 5:
                return names[0x04];
        }
        // Indexes rejected by ZemFormatBase.isValidIndex give IndexOutOfBoundsException; valid
        // non-reference fields give IllegalArgumentException.
        if ( !ZemFormatBase.isValidIndex(this, zero_based_index) )
            throw new IndexOutOfBoundsException();
        throw new IllegalArgumentException();
    }

    @Override
    public String getRefTable(final int zero_based_index) {
        switch ( zero_based_index ) {
            case 3:
                return "TYPESERV";
            case 4: case 5:
                return "DOCS";
        }
        if ( !ZemFormatBase.isValidIndex(this, zero_based_index) )
            throw new IndexOutOfBoundsException();
        throw new IllegalArgumentException();
    }

    @Override
    public int getFieldCount() {
        return 9;
    }

    @Override
    public boolean isHidden(final int zero_based_index) {
        // Only the STATUS field at index 6 is hidden; every other index, including out-of-range
        // ones, reports visible.
        return 6 == zero_based_index;
    }
}
