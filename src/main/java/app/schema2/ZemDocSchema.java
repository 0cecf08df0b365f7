/*
 * Seven-column layout held in parallel arrays indexed by column position; the STATUS column, index
 * 3, is the only one that references another table (REGSTATUS), and the last column's name is
 * borrowed from CadastreFormat2.protectedAreaFormat.
 */
package app.schema2;

final class ZemDocSchema implements FieldSchema {
    /**
     * All five arrays must keep seven entries in the same order, since each getter indexes one of
     * them directly.
     */
    final DataType[] fieldTypes;
    final String[] fieldNames;
    final int[] fieldLengths;
    final KeyKind[] keyTypes;
    final String[] fieldDescriptions;

    ZemDocSchema() {
        DataType numeric = DataType.NUMERIC;
        this.fieldTypes = new DataType[]{numeric, numeric, numeric, DataType.INTEGER, DataType.CHARACTER, DataType.DATE, DataType.CHARACTER};
        // Column 6 takes protectedAreaFormat's name for its column 3 once, when this object is
        // built.
        this.fieldNames = new String[]{"PRIDENT", "PIDENT", "IIDENT", "STATUS", "NOMDOC", "DATEDOC", CadastreFormat2.protectedAreaFormat.getFieldName(3)};
        this.fieldLengths = new int[]{11, 11, 9, 1, 10, 10, 25};
        KeyKind notKey = KeyKind.NOT_KEY;
        // Index 3 is the only REF_TABLE_FIELD, matching the single reference answered by
        // getRefColumn and getRefTable.
        this.keyTypes = new KeyKind[]{KeyKind.KEY, notKey, notKey, KeyKind.REF_TABLE_FIELD, notKey, notKey, notKey};
        this.fieldDescriptions = new String[]{"Номер на придаваемото място", "Номер на парцела от регулационния план, към който се придава", "Номер на имота от кадастралния план, o\u0442 който се отчуждава", "Данни за уредени сметки по регулация", "Номер на документ", "Дата на документ", "Издател на документа"};
    }

    @Override
    public String getFieldName(int index) {
        // Getters do no bounds check; an index outside 0..6 throws ArrayIndexOutOfBoundsException.
        return this.fieldNames[index];
    }

    @Override
    public DataType getFieldType(int index) {
        return this.fieldTypes[index];
    }

    @Override
    public String getFieldTitle(int index) {
        return this.fieldDescriptions[index];
    }

    @Override
    public KeyKind getKeyKind(int index) {
        return this.keyTypes[index];
    }

    @Override
    public String getRefColumn(int index) {
        // The reference column keeps its own name, STATUS, in table REGSTATUS; other valid indexes
        // throw IllegalArgumentException.
        if (3 == index) {
            return this.fieldNames[index];
        } else if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefTable(int index) {
        if (3 == index) {
            return "REGSTATUS";
        } else if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getFieldCount() {
        return this.fieldNames.length;
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
