/*
 * Describes a fifteen-field record with parallel arrays indexed by the same zero-based field
 * number, and the plain getters read them directly. Four fields are references, resolved by a
 * switch in getRefColumn and getRefTable: field 4 to a built-in type table, field 5 to DOCS, and
 * fields 10 and 11 to PERSONS. Only the first three fields are keys, and every field reports
 * visible.
 */
package app.schema2;

final class PersonDocSchema implements FieldSchema {
    final DataType[] types = new DataType[]
            { DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC,
              DataType.INTEGER, DataType.CHARACTER,
              DataType.LONG, DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC,
              DataType.DATE, DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER, DataType.DATE, DataType.DATE };
    final String[] names = new String[]
            { "IDENTM", "IDENTI", "IDENTN",
              "NOBEKT", "TYPE", "DOCCOD",
              "SUMA",  "LIHVA", "TAKSA",
              "PADEJ", "PERSON\u041a", "PERSOND",
              "NOTNOMER", "NOTDATE", "REGDATE" };
    /**
     * Field widths, one per entry of names.
     */
    final int[] lengths = new int[] { 4, 4, 2, 3, 2, 10, 9, 8, 6, 10, 10, 10, 6, 10, 10 };
    /**
     * Fields 4, 5, 10 and 11 carry a reference kind; the switches in getRefColumn and getRefTable
     * must cover exactly these indexes.
     */
    final KeyKind[] keyKinds = new KeyKind[]
            { KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
              KeyKind.NOT_KEY, KeyKind.REF_BUILT_IN, KeyKind.REF_TABLE_FIELD,
              KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY,
              KeyKind.REF_TABLE_FIELD, KeyKind.REF_TABLE_FIELD,
              KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY };

    final String[] descriptions = new String[] {
            "Идентификатор на масив (кад. район)",
            "Идентификатор на имот",
            "Идентификатор на ниско ниво",
              "Номер на обект в сграда",
            "Тип на ипотеката",
            "Код на документа",
              "Главница",
              "Лихва",
            "Разноски",
            "Падеж",
              "ЕГН/Булстат на кредитор",
              "ЕГН/Булстат на длъжник",
            "Номер на отбелязване в нот. книга за заличаване",
            "Дата на заличаване в нот. книга",
            "Дата на регистрация"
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
        // Fields 4 and 5 use their own names as the target column, e.g. index 5 gives DOCCOD,
        // which getRefTable pairs with the DOCS table.
        switch ( zero_based_index ) {
            case 4: case 5:
                return getFieldName( zero_based_index );
            // Both person fields join on the first column of ZemFormat2Schema.personsSchema,
            // whatever that schema names it.
            case 10: case 11:
                return ZemFormat2Schema.personsSchema.getFieldName(0);
        }
        // Remaining indexes: one rejected by ZemFormatBase.isValidIndex gives
        // IndexOutOfBoundsException, and a valid non-reference field gives
        // IllegalArgumentException.
        if ( !ZemFormatBase.isValidIndex(this, zero_based_index) )
            throw new IndexOutOfBoundsException();
        throw new IllegalArgumentException();
    }

    @Override
    public String getRefTable(final int zero_based_index) {
        switch ( zero_based_index ) {
            case 4:
                return "IPOTEKITYPE";
            case 5:
                return "DOCS";
            case 10: case 11:
                return "PERSONS";
        }
        if ( !ZemFormatBase.isValidIndex(this, zero_based_index) )
            throw new IndexOutOfBoundsException();
        throw new IllegalArgumentException();
    }

    @Override
    public int getFieldCount() {
        // Hard-coded, so it must match the fifteen entries in each array.
        return 15;
    }

    @Override
    public boolean isHidden(final int zero_based_index) {
        return false;
    }
}
