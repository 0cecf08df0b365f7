/*
 * Describes a fixed nine-column table layout through parallel arrays indexed by column position,
 * so the type, name, length, key kind and title of column i all sit at index i. The array-backed
 * getters read those arrays directly, and an index outside 0..8 fails with
 * ArrayIndexOutOfBoundsException from the array access. The two reference methods answer only for
 * the three referencing columns (3, 5 and 8) and throw for every other index.
 */
package app.schema2;

final class AccessFormat implements FieldSchema {
    /* package */ final DataType[] columnTypes = new DataType[]{
            DataType.NUMERIC,
            DataType.NUMERIC,
            DataType.NUMERIC,
            DataType.CHARACTER,
            DataType.CHARACTER,
            DataType.CHARACTER,
            DataType.DATE,
            DataType.CHARACTER,
            DataType.CHARACTER
    };

    /* package */ final String[] columnNames = new String[]{
            "IDENTM",
            "IDENTI",
            "IDENTN",
            "PERSON",
            "TYPE",
            "COD",
            "DATE",
            "TIME",
            "TNOMER"
    };

    /* package */ final int[] columnLengths = new int[]{
            4, 4, 2, 10, 1, 3, 10, 4, 2
    };

    /* package */ final KeyKind[] keyKinds = new KeyKind[]{
            KeyKind.KEY,
            KeyKind.KEY,
            KeyKind.KEY,
            KeyKind.REF_TABLE_FIELD,
            KeyKind.NOT_KEY,
            KeyKind.REF_TABLE_FIELD,
            KeyKind.NOT_KEY,
            KeyKind.NOT_KEY,
            KeyKind.REF_BUILT_IN
    };


    /* package */ final String[] columnDescriptions = new String[]{
            "Идентификатор на масив (кад. район)",
            "Идентификатор на имот",
            "Идентификатор на ниско ниво",
            "ЕГН/БУЛСТАТ на собственик",
            "Вид на достъпа",
            "код за достъп",
            "Дата на достъп",
            "Време HHММ",
            "Номер на коригирана таблица",
    };


    @Override
    public String getFieldName(int inx) {
        return columnNames[inx];
    }

    @Override
    public DataType getFieldType(int inx) {
        return columnTypes[inx];
    }

    @Override
    public String getFieldTitle(int inx) {
        return columnDescriptions[inx];
    }

    /**
     * Returns false for every index without checking it, even one past the end of the arrays.
     */
    @Override
    public boolean isHidden(int inx) {
        return false;
    }

    @Override
    public KeyKind getKeyKind(int inx) {
        return keyKinds[inx];
    }

    /**
     * Each referencing column points at a column of the same name in its target table, e.g. index
     * 5 gives COD in OPERATORI. Other indexes throw IllegalArgumentException when
     * ZemFormatBase.isValidIndex accepts them and IndexOutOfBoundsException otherwise, so callers
     * can tell a column without a reference from a column that does not exist.
     */
    @Override
    public String getRefColumn(int inx) {
        if (3 == inx) {
            return columnNames[3];
        } else if (5 == inx) {
            return columnNames[5];
        } else if (8 == inx) {
            return columnNames[8];
        } else {
            if (ZemFormatBase.isValidIndex(this, inx)) {
                throw new IllegalArgumentException();
            } else {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * The table names pair with the key kinds: 3 and 5 are REF_TABLE_FIELD and 8 is REF_BUILT_IN.
     * PERSONS is also a key in the table map of CadastreFormat2.
     */
    @Override
    public String getRefTable(int inx) {
        if (3 == inx) {
            return "PERSONS";
        } else if (5 == inx) {
            return "OPERATORI";
        } else if (8 == inx) {
            return "TABLE_NAMES";
        } else if (ZemFormatBase.isValidIndex(this, inx)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Hard-coded, so it must stay equal to the length of each array above.
     */
    @Override
    public int getFieldCount() {
        return 9;
    }
}
