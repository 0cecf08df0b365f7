/*
 * Describes the nine-column COMPOSITE table with four parallel arrays indexed directly by column
 * number. The getters therefore rely on the arrays' own bounds checks. Columns 1 to 3 form the
 * key. Columns 0 and 4 are built-in references whose table and column names are identical: DL and
 * DVIDTYPE.
 */
package app.schema2;

/**
 * Полета на таблица COMPOSITE.
 */
final class ParcelFields implements FieldSchema {
    final DataType[] attributeTypes = {
        DataType.CHARACTER,
        DataType.INTEGER,
        DataType.CHARACTER,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.NUMERIC,
        DataType.NUMERIC,
        DataType.NUMERIC,
        DataType.CHARACTER
    };

    final String[] names = {
        "DL",
        "OTDEL",
        "PODOTDEL",
        "NUMBER",
        "TYPE",
        "PART",
        "BONITET",
        "AREA",
        "SCHEMEL"
    };

    final int[] lengths = {2, 4, 5, 2, 1, 2, 3, 5, 8};

    final KeyKind[] keyKinds = {
        KeyKind.REF_BUILT_IN,
        KeyKind.KEY,
        KeyKind.KEY,
        KeyKind.KEY,
        KeyKind.REF_BUILT_IN,
        KeyKind.NOT_KEY,
        KeyKind.NOT_KEY,
        KeyKind.NOT_KEY,
        KeyKind.NOT_KEY
    };

    /**
     * The first three titles are copied from columns 1 to 3 of ZemFormat2Schema.podotdeliSchema
     * when an instance is built, so the three key columns show the same titles as that schema.
     */
    final String[] descriptions = {
        ZemFormat2Schema.podotdeliSchema.getFieldTitle(1),
        ZemFormat2Schema.podotdeliSchema.getFieldTitle(2),
        ZemFormat2Schema.podotdeliSchema.getFieldTitle(3),
        "Номер по ред в подотдела",
        "Дървесния вид",
        "Участие в %",
        "Бонитет",
        "Площ за залесяване в ха",
        "Схема на залесяване"
    };

    @Override
    public String getFieldName(int index) {
        return names[index];
    }

    @Override
    public DataType getFieldType(int index) {
        return attributeTypes[index];
    }

    @Override
    public String getFieldTitle(int index) {
        return descriptions[index];
    }

    @Override
    public KeyKind getKeyKind(int index) {
        return keyKinds[index];
    }

    @Override
    public String getRefColumn(int index) {
        // Column and table names coincide, so any index that getRefTable rejects is rejected here
        // too.
        return getRefTable(index);
    }

    @Override
    public String getRefTable(int index) {
        ZemFormatBase.isValidIndex(this, index);
        // Only columns 0 and 4, the REF_BUILT_IN entries in keyKinds, name a reference; every
        // other index, including any outside 0 to 8, ends in IllegalArgumentException.
        switch (index) {
        case 0:
            return "DL";
        case 1:
        case 2:
        case 3:
            throw new IllegalArgumentException();
        case 4:
            return "DVIDTYPE";
        case 5:
        case 6:
        case 7:
        case 8:
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int getFieldCount() {
        return 9;
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
