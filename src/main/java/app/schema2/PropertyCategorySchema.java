/*
 * Describes a four-field record whose names and titles are mostly taken from
 * CadastreFormat2.categoryFormat and seizureFormat, so those formats must already exist when this
 * class is instantiated. Key kinds and references are computed from the index instead of stored.
 * Fields 0 and 1 link to IMOTI and KATEGORIA, and fields 2 and 3 are plain values.
 */
package app.schema2;

final class PropertyCategorySchema implements FieldSchema {

    final DataType[] types = new DataType[]
            { DataType.NUMERIC, DataType.INTEGER, DataType.INTEGER, DataType.NUMERIC };
    /**
     * Built per instance from the other formats; getFieldCount returns this array's length, 4.
     */
    final String[] names = new String[]
            { "IDENT",
              CadastreFormat2.categoryFormat.getFieldName(0),
              CadastreFormat2.categoryFormat.getFieldName(1),
              CadastreFormat2.seizureFormat.getFieldName(2)
            };
    final int[] lengths = new int[] { 9, 4, 2, 12 };

    @Override
    public String getFieldName(final int zero_based_index) {
        return names[zero_based_index];
    }

    @Override
    public DataType getFieldType(final int zero_based_index) {
        return types[zero_based_index];
    }

    @Override
    public String getFieldTitle(final int zero_based_index) {
       switch ( zero_based_index ) {
           case 0:
               return CadastreFormat2.seizureFormat.getFieldTitle(1);
           case 1: case 2:
               // The index is lowered by one so titles line up with names: index 1 takes
               // categoryFormat title 0, and index 2 takes title 1.
               return CadastreFormat2.categoryFormat.getFieldTitle(zero_based_index - 1);
           case 3: // Площ на сечението с тази ка- тегория
               return "Площ на сечението с тази ка\u00adтегория";
       }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public KeyKind getKeyKind(final int zero_based_index) {
        if ( 2 > zero_based_index )
            return KeyKind.REF_TABLE_FIELD;
        if ( ZemFormatBase.isValidIndex(this, zero_based_index) )
            return KeyKind.NOT_KEY;
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefColumn(final int zero_based_index) {
        // Both reference fields join on their own column name, e.g. index 1 gives categoryFormat's
        // field-0 name.
        if ( 2 > zero_based_index )
            return getFieldName(zero_based_index);
        if ( ZemFormatBase.isValidIndex(this, zero_based_index) )
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(final int zero_based_index) {
        if ( zero_based_index == 0 )
            return "IMOTI";

        if (1 == zero_based_index)
            return "KATEGORIA";

        if ( ZemFormatBase.isValidIndex(this, zero_based_index) )
            throw new IllegalArgumentException();
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getFieldCount() {
        return names.length;
    }

    @Override
    public boolean isHidden(final int zero_based_index) {
        return false;
    }
}
