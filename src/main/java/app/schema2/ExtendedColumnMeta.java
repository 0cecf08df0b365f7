/*
 * Builds a 14-column schema from CadFormatV1.sobstvenostColumns by splicing in two columns of its
 * own. Each method maps an index either to a fixed local answer or to a source index. Indices 0
 * and 1 read the source directly, and 2 and 13 are answered here. Indices 3 through 12 read the
 * source at index minus one.
 */
package app.schema2;

/**
 * Ownership columns with VIDS inserted at index 2 and PLDOC at index 13;
 * the remaining columns are shifted by one.
 */
final class ExtendedColumnMeta implements FieldSchema {

    @Override
    public String getFieldName(final int columnIndex) {
        // The checks run in this order: below 2 passes through, then the two inserted slots, then
        // the shift. For example, index 5 asks the source for its column 4, and index 12 asks for
        // column 11.
        if (2 > columnIndex) {
            return CadFormatV1.sobstvenostColumns.getFieldName(columnIndex);
        }
        if (2 == columnIndex)  
            return "VIDS";
        if (13 == columnIndex)
            return "PLDOC";
        return CadFormatV1.sobstvenostColumns.getFieldName(columnIndex - 1);
    }

    @Override
    public DataType getFieldType(final int columnIndex) {
        if (2 > columnIndex) {
            return CadFormatV1.sobstvenostColumns.getFieldType(columnIndex);
        }
        if (2 == columnIndex)  
            return DataType.INTEGER;
        if (13 == columnIndex)
            return DataType.NUMERIC;
        return CadFormatV1.sobstvenostColumns.getFieldType(columnIndex - 1);
    }

    @Override
    public String getFieldTitle(final int columnIndex) {
        if (2 > columnIndex) {
            return CadFormatV1.sobstvenostColumns.getFieldTitle(columnIndex);
        }
        // The inserted column's title is borrowed from column 3 of CadFormatV1.imotiColumns rather
        // than stored here.
        if (2 == columnIndex)  
            return CadFormatV1.imotiColumns.getFieldTitle(3);
        if (13 == columnIndex)
            return "Площ по документ";
        return CadFormatV1.sobstvenostColumns.getFieldTitle(columnIndex - 1);
    }

    @Override
    public KeyKind getKeyKind(final int columnIndex) {
        if (2 > columnIndex) {
            return CadFormatV1.sobstvenostColumns.getKeyKind(columnIndex);
        }
        if (2 == columnIndex)  
            return KeyKind.REF_BUILT_IN;
        if (13 == columnIndex)
            return KeyKind.NOT_KEY;
        return CadFormatV1.sobstvenostColumns.getKeyKind(columnIndex - 1);
    }

    @Override
    public String getRefColumn(final int columnIndex) {
        // Only columns 2, 3 and 4 carry a reference. Column 2 returns its own name, VIDS, and
        // columns 3 and 4 reach source columns 2 and 3.
        if (2 == columnIndex)  
            return getFieldName(columnIndex);
        else
        if (3 == columnIndex || 4 == columnIndex)
            return CadFormatV1.sobstvenostColumns.getRefColumn(columnIndex-1);
        // Any other in-range index has no reference and gets IllegalArgumentException. An
        // out-of-range one gets IndexOutOfBoundsException.
        if (ZemFormatBase.isValidIndex(this, columnIndex)) 
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int columnIndex) {
        // The table for VIDS comes from column 3 of CadFormatV1.imotiColumns, the same column that
        // supplies its title.
        if (2 == columnIndex)  
            return CadFormatV1.imotiColumns.getRefTable(3);
        else
        if (3 == columnIndex || 4 == columnIndex)
            return CadFormatV1.sobstvenostColumns.getRefTable(columnIndex-1);
        if (ZemFormatBase.isValidIndex(this, columnIndex)) 
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        // A fixed count, not read from the source. Indices 3 to 12 read source columns 2 to 11, so
        // this count matches only a source of 12 columns.
        return 14;
    }

    @Override
    public boolean isHidden(int columnIndex) {
        return false;
    }
}
