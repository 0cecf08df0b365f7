/*
 * Describes a six-column buildings table as parallel arrays indexed by column position: an
 * identifier key, two coded attributes looked up in built-in tables, a construction year and two
 * floor counts. Both reference lookups go through getRefTable, which answers only for columns 1
 * and 2.
 */
package app.schema2;

final class SgradiColumns implements FieldSchema {
    final FieldSchema.DataType[] columnTypes = {
        FieldSchema.DataType.NUMERIC, FieldSchema.DataType.INTEGER, FieldSchema.DataType.INTEGER, FieldSchema.DataType.DATE,
        FieldSchema.DataType.INTEGER, FieldSchema.DataType.INTEGER
    };
    final String[] columnNames = {
        "IDENT", "CONST", "VFUNC", "GOD", "ЕТ", "ЕТ1",
    };
    final int[] columnLengths = {9, 2, 3, 8, 3, 3};
    final FieldSchema.KeyKind[] keyFlags = {
        FieldSchema.KeyKind.KEY,
        FieldSchema.KeyKind.REF_BUILT_IN, FieldSchema.KeyKind.REF_BUILT_IN,
        FieldSchema.KeyKind.NOT_KEY, FieldSchema.KeyKind.NOT_KEY, FieldSchema.KeyKind.NOT_KEY
    };
    final String[] columnTitles = {
        "Идентификатор на сграда",
        "Конструкция на сградата",
        "Функционално предназначение на сградата",
        "Година на построяване на сградата",
        "Брой етажи",
        "Брой допълнителни етажи",
    };

    SgradiColumns() {
    }

    @Override
    public String getFieldName(int index) {
        return this.columnNames[index];
    }

    @Override
    public FieldSchema.DataType getFieldType(int index) {
        return this.columnTypes[index];
    }

    @Override
    public String getFieldTitle(final int index) {
        return this.columnTitles[index];
    }

    @Override
    public FieldSchema.KeyKind getKeyKind(int index) {
        return this.keyFlags[index];
    }

    @Override
    public String getRefColumn(int index) {
        // For the built-in references here, the table and column share the column's own name, so
        // index 1 gives CONST for both and index 2 gives VFUNC.
        return getRefTable(index);
    }

    @Override
    public String getRefTable(int index) {
        if (1 == index) {
            return this.columnNames[1];
        }
        if (2 == index) {
            return this.columnNames[2];
        }
        // Columns 0 and 3 to 5 are valid but reference nothing, so they throw
        // IllegalArgumentException; indices that isValidIndex rejects throw
        // IndexOutOfBoundsException.
        if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        return this.columnNames.length;
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
