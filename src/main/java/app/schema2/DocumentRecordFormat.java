/*
 * Describes a 17-column record that reuses most column definitions of
 * CadastreFormat2.ownershipFormat and adds some of its own. Every method maps an index by the same
 * pattern. Some columns keep their ownership index, columns 1 to 7 move to ownership index inx +
 * 1, and columns 8, 12, 14, 15 and 16 are defined here. Types and titles override a few of the
 * borrowed entries.
 */
package app.schema2;

final class DocumentRecordFormat implements FieldSchema {
    @Override
    public String getFieldName(int inx) {
        // Example: getFieldName(3) returns ownershipFormat.getFieldName(4). Indexes 0, 9, 10, 11
        // and 13 keep their positions, so ownership columns 1 and 12 are never used for a name.
        switch (inx) {
            case 0:
            case 9:
            case 10:
            case 11:
            case 13:
                return CadastreFormat2.ownershipFormat.getFieldName(inx);
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return CadastreFormat2.ownershipFormat.getFieldName(1 + inx);
            case 8:
                return "PARTIDA";
            case 12:
                return "DOCIZD";
            case 14:
                return "PRAVOVID";
            case 15:
                return "SROK";
            case 16:
                return "DOCIDENT";
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public DataType getFieldType(int inx) {
        // Indexes 0 and 7 take their names from ownershipFormat, but their types are fixed here as
        // CHARACTER and NUMERIC. Index 13 is fixed here as NUMERIC too, so a type change in
        // ownershipFormat does not reach these three columns.
        switch (inx) {
            case 0:
            case 8:
            case 16:
                return DataType.CHARACTER;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return CadastreFormat2.ownershipFormat.getFieldType(1 + inx);
            case 7:
            case 13:
                return DataType.NUMERIC;
            case 9:
            case 10:
            case 11:
                return CadastreFormat2.ownershipFormat.getFieldType(inx);
            case 12:
            case 14:
                return DataType.INTEGER;
            case 15:
                return DataType.DATE;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getFieldTitle(int inx) {
        // Titles mostly follow the name mapping, but index 2 has its own title even though its
        // name is ownership column 3.
        switch (inx) {
            case 0:
                return "Идентификатор на ПИ, сграда или самостоятелен обект в сграда";
            case 1:
                return CadastreFormat2.ownershipFormat.getFieldTitle(2);
            case 2:
                return "ЕГН/Булстат на носителя на правото";
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return CadastreFormat2.ownershipFormat.getFieldTitle(inx + 1);
            case 8:
                return "Номер на партидата";
            case 9:
            case 10:
            case 11:
            case 13:
                return CadastreFormat2.ownershipFormat.getFieldTitle(inx);
            case 12:
                return "Издател";
            case 14:
                return "Код на вида право";
            case 15:
                return "Срок (когато правото е срочно)";
            case 16:
                return "Номер на обекта по документ";
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public boolean isHidden(int inx) {
        return false;
    }

    @Override
    public KeyKind getKeyKind(int inx) {
        // The checks run in ascending order, so each bound also excludes the cases above it.
        // Indexes 1 to 7 shift by one, 9 to 11 keep their index, 15 and 16 are NOT_KEY, and 17 or
        // more throws.
        if (inx == 0) {
            return CadastreFormat2.ownershipFormat.getKeyKind(0);
        } else if (8 > inx) {
            return CadastreFormat2.ownershipFormat.getKeyKind(1 + inx);
        } else if (8 == inx) {
            return KeyKind.NOT_KEY;
        } else if (12 > inx) {
            return CadastreFormat2.ownershipFormat.getKeyKind(inx);
        } else if (12 == inx) {
            return KeyKind.REF_TABLE_FIELD;
        } else if (13 == inx) {
            return KeyKind.NOT_KEY;
        } else if (14 == inx) {
            return KeyKind.REF_BUILT_IN;
        } else if (17 > inx) {
            return KeyKind.NOT_KEY;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefColumn(int inx) {
        // Indexes 0 and 8 to 11 throw IllegalArgumentException, and 1 to 7 forward with the shift.
        // Indexes 12 and 14 return their own names, DOCIZD and PRAVOVID.
        if (inx == 0) {
            throw new IllegalArgumentException();
        } else if (8 > inx) {
            return CadastreFormat2.ownershipFormat.getRefColumn(1 + inx);
        } else if (12 > inx) {
            throw new IllegalArgumentException();
        } else if ((12 == inx) || (14 == inx)) {
            return getFieldName(inx);
        } else {
            if (ZemFormatBase.isValidIndex(this, inx)) {
                throw new IllegalArgumentException();
            } else {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    @Override
    public String getRefTable(int inx) {
        // Index 12 points at the IZDATEL table. Index 14, the built-in reference, uses its own
        // name PRAVOVID as the table name. Indexes 13, 15 and 16 fall to the last branch and throw
        // IllegalArgumentException when isValidIndex accepts them.
        if (inx == 0) {
            return CadastreFormat2.ownershipFormat.getRefTable(0);
        } else if (8 > inx) {
            return CadastreFormat2.ownershipFormat.getRefTable(1 + inx);
        } else if (8 == inx) {
            throw new IllegalArgumentException();
        } else if (12 > inx) {
            return CadastreFormat2.ownershipFormat.getRefTable(inx);
        } else if (12 == inx) {
            return "IZDATEL";
        } else if (14 == inx) {
            return getFieldName(inx);
        } else {
            if (ZemFormatBase.isValidIndex(this, inx)) {
                throw new IllegalArgumentException();
            } else {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    @Override
    public int getFieldCount() {
        // Fixed at 17, which is one more than the highest index the switches handle (16).
        return 17;
    }
}
