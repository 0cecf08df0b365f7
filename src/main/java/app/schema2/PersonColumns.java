/*
 * Defines the twelve-column owner table as parallel arrays indexed by column position: the owner
 * identifier, the name, an address split into country, settlement, postal code, street and number
 * parts, and a flag. Column 0 is the key, columns 2 and 3 reference built-in lookup tables, and
 * column 5 references the ULIC street table. getRefColumn and getRefTable map those three columns
 * to their targets and throw for the other valid columns.
 */
package app.schema2;

final class PersonColumns implements FieldSchema {
    final FieldSchema.DataType[] columnTypes = {
        FieldSchema.DataType.CHARACTER, FieldSchema.DataType.CHARACTER, FieldSchema.DataType.INTEGER, FieldSchema.DataType.LONG,
        FieldSchema.DataType.LONG, FieldSchema.DataType.LONG, FieldSchema.DataType.CHARACTER, FieldSchema.DataType.CHARACTER,
        FieldSchema.DataType.CHARACTER, FieldSchema.DataType.CHARACTER, FieldSchema.DataType.CHARACTER,
        FieldSchema.DataType.BOOLEAN
    };
    /**
     * AddressColumns copies the names at positions 4, 6, 7 and 8 and the title at 4 through
     * CadFormatV1.personsColumns, so reordering this array renames columns there too.
     */
    final String[] columnNames = {
        "PERSON", "NAME", "NSTATE",
        "ADDEKNM", "PCOD", "NULIC",
        "ADDRNUM", "ADDRBLK", "ADDRWH",
        "ADDRET", "ADDRAP",
        "FLAG"
    };
    final int[] columnLengths = {10, 45, 2, 5, 4, 5, 4, 4, 4, 4, 4, 1};
    /**
     * Kept in step with getRefTable: the REF_BUILT_IN and REF_TABLE_FIELD entries, at positions 2,
     * 3 and 5, are the only valid indices for which it returns a table.
     */
    final FieldSchema.KeyKind[] keyFlags = {
        FieldSchema.KeyKind.KEY, FieldSchema.KeyKind.NOT_KEY,
        FieldSchema.KeyKind.REF_BUILT_IN, FieldSchema.KeyKind.REF_BUILT_IN,
        FieldSchema.KeyKind.NOT_KEY,
        FieldSchema.KeyKind.REF_TABLE_FIELD,
        FieldSchema.KeyKind.NOT_KEY, FieldSchema.KeyKind.NOT_KEY, FieldSchema.KeyKind.NOT_KEY, FieldSchema.KeyKind.NOT_KEY,
        FieldSchema.KeyKind.NOT_KEY, FieldSchema.KeyKind.NOT_KEY
    };
    final String[] columnTitles = {
        "ЕГН/БУЛСТАТ на собственик",
        "Име на собственик",
        "Адрес на собственик - код на страна",
        "Адрес на собственик - ЕКАТТЕ на населено място",
        "Адрес на собственик - пощенски код",
        "Адрес на собственик - код на улица",
        "Адрес на собственик - номер",
        "Адрес на собственик - блок",
        "Адрес на собственик - вход",
        "Адрес на собственик - етаж",
        "Адрес на собственик - апартамент",
        "Флаг за починал собственик" };

    PersonColumns() {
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
    public FieldSchema.KeyKind getKeyKind(final int index) {
        return this.keyFlags[index];
    }

    @Override
    public String getRefColumn(final int index) {
        // Built-in references point at a column named like the table. Index 2 gives NSTATE, the
        // column's own name, and index 3 gives EKATTE. Index 5 gives NULIC, which getRefTable
        // pairs with ULIC.
        switch (index) {
        case 2: return this.columnNames[index];
        case 3: return "EKATTE";
        case 5: case 12: return this.columnNames[index];
        default:
            if (ZemFormatBase.isValidIndex(this, index)) {
                throw new IllegalArgumentException();
            }
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefTable(final int index) {
        switch (index) {
        case 2: return this.columnNames[index];
        case 3: return "EKATTE";
        case 5: return "ULIC";
        case 12: return this.columnNames[index];
        default:
            if (ZemFormatBase.isValidIndex(this, index)) {
                throw new IllegalArgumentException();
            }
            throw new IndexOutOfBoundsException();
        }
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
