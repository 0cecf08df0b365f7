/*
 * Extends ZemFormat.podotdeli1Format with five Natura 2000 columns appended after its own columns.
 * Each accessor delegates any index below the base count; otherwise it subtracts that count and
 * reads the parallel arrays. The last three columns are placed relative to getFieldCount(). With a
 * base of N columns the total is N + 5, so column N + 2 (total minus 3) references HABITAT.MES,
 * columns N + 3 and N + 4 reference NATURE.COD, and columns N and N + 1 are plain boolean flags.
 */
package app.schema2;

/**
 * Полета за БД Зони Натура 2000.
 */
final class Natura2000Fields implements FieldSchema {
    /**
     * Entry i of each array below describes column base count + i, so all the arrays must keep the
     * same order and five entries.
     */
    final DataType[] attributeTypes = {
        DataType.BOOLEAN,
        DataType.BOOLEAN,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.INTEGER
    };

    final String[] names = {
        "N2KHABIT",
        "N2KBIRDS",
        "HABITAT",
        "ZONAN2KH",
        "ZONAN2KB"
    };

    final int[] lengths = {1, 1, 3, 5, 5};

    final String[] descriptions = {
        "Хабитат по Натура 2000",
        "Хабитат на птици по Натура 2000",
        "Хабитат",
        "Зона по Натура 2000 - хабитати",
        "Зона по Натура 2000 - птици",
    };

    @Override
    public String getFieldName(int index) {
        if (ZemFormat.podotdeli1Format.getFieldCount() > index) {
            return ZemFormat.podotdeli1Format.getFieldName(index);
        }
        // An index at or beyond N + 5 runs past the array and raises
        // ArrayIndexOutOfBoundsException.
        return names[index - ZemFormat.podotdeli1Format.getFieldCount()];
    }

    @Override
    public DataType getFieldType(int index) {
        if (ZemFormat.podotdeli1Format.getFieldCount() > index) {
            return ZemFormat.podotdeli1Format.getFieldType(index);
        }
        return attributeTypes[index - ZemFormat.podotdeli1Format.getFieldCount()];
    }

    @Override
    public String getFieldTitle(int index) {
        if (ZemFormat.podotdeli1Format.getFieldCount() > index) {
            return ZemFormat.podotdeli1Format.getFieldTitle(index);
        }
        return descriptions[index - ZemFormat.podotdeli1Format.getFieldCount()];
    }

    @Override
    public KeyKind getKeyKind(int index) {
        if (ZemFormat.podotdeli1Format.getFieldCount() > index) {
            return ZemFormat.podotdeli1Format.getKeyKind(index);
        }
        if (!ZemFormatBase.isValidIndex(this, index)) {
            throw new IndexOutOfBoundsException();
        }
        // Offsets 0 and 1, the two BOOLEAN flags, are ordinary attributes; offsets 2 to 4 are
        // built-in references.
        if (getFieldCount() - 3 > index) {
            return KeyKind.NOT_KEY;
        }
        return KeyKind.REF_BUILT_IN;
    }

    @Override
    public String getRefColumn(int index) {
        if (!ZemFormatBase.isValidIndex(this, index)) {
            throw new IndexOutOfBoundsException();
        }
        if (ZemFormat.podotdeli1Format.getFieldCount() > index) {
            return ZemFormat.podotdeli1Format.getRefColumn(index);
        }
        if (getFieldCount() - 3 > index) {
            throw new IllegalArgumentException();
        }
        // Offset 2, the HABITAT code, looks up MES; the two zone codes at offsets 3 and 4 fall
        // through to COD.
        if (getFieldCount() - 3 == index) {
            return "MES";
        }
        return "COD";
    }

    @Override
    public String getRefTable(int index) {
        if (!ZemFormatBase.isValidIndex(this, index)) {
            throw new IndexOutOfBoundsException();
        }
        if (ZemFormat.podotdeli1Format.getFieldCount() > index) {
            return ZemFormat.podotdeli1Format.getRefTable(index);
        }
        if (getFieldCount() - 3 > index) {
            throw new IllegalArgumentException();
        }
        if (getFieldCount() - 3 == index) {
            return "HABITAT";
        }
        return "NATURE";
    }

    @Override
    public int getFieldCount() {
        // Follows the base schema, so if it gains columns every appended index shifts with it.
        return ZemFormat.podotdeli1Format.getFieldCount() + names.length;
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
