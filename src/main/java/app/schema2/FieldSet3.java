/*
 * Describes a seven-column schema that follows the contour format of CadastreFormat2. Indexes 0 to
 * 3 map to its columns 0 to 3, index 4 maps to its column 5, and indexes 5 and 6 are registration
 * and deregistration dates. Names, titles and references all apply this 4-to-5 shift, so they must
 * change together. Types and key kinds are set here instead of being delegated.
 */
package app.schema2;

final class FieldSet3 implements FieldSchema {

    @Override
    public String getFieldName(int columnInd) {
        if (4 > columnInd) return CadastreFormat2.contourFormat.getFieldName(columnInd);
        // Contour column 4 is skipped: index 4 here returns the name of contour column 5.
        if (4 == columnInd) return CadastreFormat2.contourFormat.getFieldName(5);
        if (5 == columnInd) return "BEG_DATE";
        if (6 == columnInd) return "END_DATE";
        throw new IndexOutOfBoundsException();
    }

    @Override
    public DataType getFieldType(final int columnInd) {
        if (0 == columnInd) return DataType.CHARACTER;
        // Covers indexes 1 to 4; only index 5 and above reach the range check.
        if (5 > columnInd) return DataType.INTEGER;
        if (!ZemFormatBase.isValidIndex(this, columnInd)) throw new IndexOutOfBoundsException();
        return DataType.DATE;
    }

    @Override
    public String getFieldTitle(final int columnInd) {
        if (4 > columnInd) return CadastreFormat2.contourFormat.getFieldTitle(columnInd);
        if (4 == columnInd) return CadastreFormat2.contourFormat.getFieldTitle(5);
        if (5 == columnInd) return "Дата на регистрация";
        if (6 == columnInd) return "Дата на отрегистрация";
        throw new IndexOutOfBoundsException();
    }

    @Override
    public KeyKind getKeyKind(final int columnInd) {
        switch (columnInd) {
        case 0: return KeyKind.KEY;
        case 1:
        case 2:
        case 3: return KeyKind.REF_BUILT_IN;
        case 4: return KeyKind.REF_TABLE_FIELD;
        case 5:
        case 6: return KeyKind.NOT_KEY;
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefColumn(final int columnInd) {
        if (4 > columnInd) return CadastreFormat2.contourFormat.getRefColumn(columnInd);
        if (4 == columnInd) return CadastreFormat2.contourFormat.getRefColumn(columnInd + 1);
        // An index above 4 that isValidIndex accepts is a date column and gets
        // IllegalArgumentException; any other index is out of range.
        if (ZemFormatBase.isValidIndex(this, columnInd)) throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int columnInd) {
        if (4 > columnInd) return CadastreFormat2.contourFormat.getRefTable(columnInd);
        if (4 == columnInd) return CadastreFormat2.contourFormat.getRefTable(columnInd + 1);
        if (ZemFormatBase.isValidIndex(this, columnInd)) throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        // Must stay equal to the seven indexes, 0 to 6, that the getters handle.
        return 7;
    }

    @Override
    public boolean isHidden(final int columnInd) {
        return false;
    }
}
