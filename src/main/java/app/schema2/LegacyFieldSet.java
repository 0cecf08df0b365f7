/*
 * Extends the PODOTDELI schema of ZemFormat2Schema with two trailing columns, for 17 fields in
 * all. Indexes 0 to 14 are answered by that schema, and 15 and 16 are registration and
 * deregistration dates. Names, types, titles, key kinds and references all delegate below 15,
 * except the type of column 0.
 */
package app.schema2;

final class LegacyFieldSet implements FieldSchema {

    @Override
    public String getFieldName(final int columnInd) {
        if (15 > columnInd) return ZemFormat2Schema.podotdeliSchema.getFieldName(columnInd);
        if (15 == columnInd) return "BEG_DATE";
        if (16 == columnInd) return "END_DATE";
        throw new IndexOutOfBoundsException();
    }

    @Override
    public DataType getFieldType(final int columnInd) {
        // Checked before delegation, so column 0 is CHARACTER whatever type the PODOTDELI schema
        // gives it.
        if (0 == columnInd) return DataType.CHARACTER;
        if (15 > columnInd) return ZemFormat2Schema.podotdeliSchema.getFieldType(columnInd);
        if (!ZemFormatBase.isValidIndex(this, columnInd)) throw new IndexOutOfBoundsException();
        return DataType.DATE;
    }

    @Override
    public String getFieldTitle(final int columnInd) {
        if (15 > columnInd) return ZemFormat2Schema.podotdeliSchema.getFieldTitle(columnInd);
        if (15 == columnInd) return "Дата на регистрация";
        if (16 == columnInd) return "Дата на отрегистрация";
        throw new IndexOutOfBoundsException();
    }

    @Override
    public KeyKind getKeyKind(final int columnInd) {
        if (15 > columnInd) return ZemFormat2Schema.podotdeliSchema.getKeyKind(columnInd);
        // Indexes of 15 and up that pass the check are the dates, which are never keys.
        if (!ZemFormatBase.isValidIndex(this, columnInd)) throw new IndexOutOfBoundsException();
        return KeyKind.NOT_KEY;
    }

    @Override
    public String getRefColumn(final int columnInd) {
        if (15 > columnInd) return ZemFormat2Schema.podotdeliSchema.getRefColumn(columnInd);
        // The date columns are not references, so an index that isValidIndex accepts gets
        // IllegalArgumentException and any other index gets IndexOutOfBoundsException.
        if (ZemFormatBase.isValidIndex(this, columnInd)) throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int columnInd) {
        if (15 > columnInd) return ZemFormat2Schema.podotdeliSchema.getRefTable(columnInd);
        if (ZemFormatBase.isValidIndex(this, columnInd)) throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        // The 15 delegated columns plus the two dates.
        return 17;
    }

    @Override
    public boolean isHidden(final int columnInd) {
        return false;
    }
}
