/*
 * Extends CadastreFormat2.propertyFormat with two columns answered here, at indexes 7 and 8, and
 * forwards every other index unchanged. Column 7 takes its name from the first column of
 * protectedAreaFormat and refers to the ZAPODOBR table. Column 8, ZACON, is a built-in reference
 * whose table is named after the column itself. The field count is the property schema's count
 * plus two.
 */
package app.schema2;

final class ExtendedFormat implements FieldSchema {
    @Override
    public String getFieldName(int inx) {
        if (7 == inx) {
            return CadastreFormat2.protectedAreaFormat.getFieldName(0);
        } else if (8 == inx) {
            return "ZACON";
        } else if (ZemFormatBase.isValidIndex(this, inx)) {
            return CadastreFormat2.propertyFormat.getFieldName(inx);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public DataType getFieldType(int inx) {
        // Index 0 is reported as CHARACTER whatever propertyFormat says. Other indexes are
        // forwarded without a range check here, so a bad index fails inside propertyFormat.
        if (inx == 0) {
            return DataType.CHARACTER;
        }
        if ((7 == inx) || (8 == inx)) {
            return DataType.INTEGER;
        }
        return CadastreFormat2.propertyFormat.getFieldType(inx);
    }

    @Override
    public String getFieldTitle(int inx) {
        if (7 == inx) {
            return "Код на последната заповед за одобряване";
        } else if (8 == inx) {
            return "Код на закон по който са установени границите";
        } else {
            return CadastreFormat2.propertyFormat.getFieldTitle(inx);
        }
    }

    @Override
    public boolean isHidden(int inx) {
        return false;
    }

    @Override
    public KeyKind getKeyKind(int inx) {
        if (7 == inx) {
            return KeyKind.REF_TABLE_FIELD;
        } else if (8 == inx) {
            return KeyKind.REF_BUILT_IN;
        } else {
            return CadastreFormat2.propertyFormat.getKeyKind(inx);
        }
    }

    @Override
    public String getRefColumn(int inx) {
        // Both extra columns refer to a column under their own name; for example, index 8 gives
        // ZACON.
        if ((7 == inx) || (8 == inx)) {
            return getFieldName(inx);
        } else {
            return CadastreFormat2.propertyFormat.getRefColumn(inx);
        }
    }

    @Override
    public String getRefTable(int inx) {
        if (7 == inx) {
            return "ZAPODOBR";
        } else if (8 == inx) {
            return getFieldName(8);
        } else {
            return CadastreFormat2.propertyFormat.getRefTable(inx);
        }
    }

    @Override
    public int getFieldCount() {
        return CadastreFormat2.propertyFormat.getFieldCount() + 2;
    }
}
