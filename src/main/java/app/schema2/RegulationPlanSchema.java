/*
 * Reuses CadastreFormat2.districtFormat's columns, changing only the title of column 2, never
 * hiding a column and giving column 3 a reference into ZAPOVEDI.
 */
package app.schema2;

final class RegulationPlanSchema implements FieldSchema {
    @Override
    public String getFieldName(int index) {
        return CadastreFormat2.districtFormat.getFieldName(index);
    }

    @Override
    public DataType getFieldType(int index) {
        return CadastreFormat2.districtFormat.getFieldType(index);
    }

    @Override
    public String getFieldTitle(int index) {
        // Only index 2 is retitled; every other index, invalid ones included, goes to
        // districtFormat.
        return index == 2 ? "Мащабно число на регулационния план" : CadastreFormat2.districtFormat.getFieldTitle(index);
    }

    @Override
    public KeyKind getKeyKind(int index) {
        return CadastreFormat2.districtFormat.getKeyKind(index);
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }

    @Override
    public String getRefColumn(int index) {
        // Column 3 references the ZAPOVEDI column of the same name, read through getFieldName so
        // it follows districtFormat; other valid indexes throw IllegalArgumentException.
        if (3 == index) {
            return this.getFieldName(3);
        } else if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefTable(int index) {
        if (3 == index) {
            return "ZAPOVEDI";
        } else if (ZemFormatBase.isValidIndex(this, index)) {
            throw new IllegalArgumentException();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getFieldCount() {
        // Count comes from districtFormat, so index 3 exists only if it has at least four columns.
        return CadastreFormat2.districtFormat.getFieldCount();
    }
}
