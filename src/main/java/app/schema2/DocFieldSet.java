/*
 * Describes a seven-column schema. Columns 0 to 3 borrow their names, and most of their titles,
 * from the premise format of CadastreFormat2. Column 4 is a document code that refers to the DOCS
 * table, and columns 5 and 6 are registration and deregistration dates. Types, titles and
 * reference targets are fixed per index in switches, so adding a column means extending the
 * key-kind array and every switch.
 */
package app.schema2;

final class DocFieldSet implements FieldSchema {

    /**
     * Indexed by column; its length is the field count, 7.
     */
    final KeyKind[] keyKinds = { KeyKind.KEY, KeyKind.NOT_KEY, KeyKind.REF_TABLE_FIELD, KeyKind.REF_BUILT_IN, KeyKind.REF_TABLE_FIELD, KeyKind.NOT_KEY, KeyKind.NOT_KEY };

    @Override
    public String getFieldName(int columnInd) {
        // Indexes below 4 go to the premise format unchanged, so column 2, for example, takes that
        // format's name for its column 2.
        if (4 > columnInd) return CadastreFormat2.premiseFormat.getFieldName(columnInd);
        if (4 == columnInd) return "DOCCOD";
        if (5 == columnInd) return "BEG_DATE";
        if (6 == columnInd) return "END_DATE";
        throw new IndexOutOfBoundsException();
    }

    @Override
    public DataType getFieldType(final int columnInd) {
        switch (columnInd) {
        case 0: return DataType.NUMERIC;
        case 1:
        case 2: return DataType.CHARACTER;
        case 3: return DataType.INTEGER;
        case 4: return DataType.LONG;
        case 5:
        case 6: return DataType.DATE;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getFieldTitle(final int columnInd) {
        switch (columnInd) {
        case 0:
        case 2:
        case 3: return CadastreFormat2.premiseFormat.getFieldTitle(columnInd);
        case 1: return "Номер на УПИ от регулационния план, към който се придава";
        case 4: return "Код на документ";
        case 5: return "Дата на регистрация";
        case 6: return "Дата на отрегистрация";
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public KeyKind getKeyKind(final int columnInd) {
        return keyKinds[columnInd];
    }

    @Override
    public String getRefColumn(final int columnInd) {
        switch (columnInd) {
        case 0:
        case 1:
        case 5:
        case 6: throw new IllegalArgumentException();
        case 2: return "IDENT";
        case 3:
        // Columns 3 and 4 refer to a column with their own name; column 4, for example, refers to
        // DOCCOD in the DOCS table.
        case 4: return getFieldName(columnInd);
        }

        // Only indexes outside 0 to 6 get here, and they receive null, unlike getRefTable, which
        // throws IndexOutOfBoundsException for them.
        return null;
    }

    @Override
    public String getRefTable(final int columnInd) {
        switch (columnInd) {
        case 0:
        case 1:
        case 5:
        case 6: throw new IllegalArgumentException();
        case 2: return "POZEMLIMOTI";
        case 3: return "REGSTATUS";
        case 4: return "DOCS";
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getFieldCount() {
        return keyKinds.length;
    }

    @Override
    public boolean isHidden(final int columnInd) {
        return false;
    }
}
