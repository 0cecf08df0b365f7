/*
 * Describes a street table that extends the street schema's columns. Indexes below 3 are answered
 * by ZemFormat2Schema.ulicSchema, and the rest map to the four own columns by subtracting 3.
 * Titles are not split that way: one seven-entry array covers all indexes directly. Only index 0
 * is a key, and no column is a reference.
 */
package app.schema2;

/**
 * The first three columns come from the street schema, the rest are own columns.
 */
final class StreetColumns2 implements FieldSchema {

    final DataType[] types = { DataType.CHARACTER, DataType.CHARACTER, DataType.DATE, DataType.DATE };

    final String[] names = { "EKATTE", "GRAO", "BEG_DATE", "END_DATE" };

    final int[] lengths = { 5, 10, 10, 10 };

    final String[] descriptions = {
        "Код на улица, квартал, ж.к.",      /* 0 */
        "Тип улица, квартал, ж.к.",         /* 1 */
        "Име на улица, квартал ж.к.",       /* 2 */
        "ЕКАТТЕ на нас. място",             /* 3 EKATTE */
        "Код по ГРАО",                      /* 4 GRAO */
        "Дата на регистрация",              /* 5 BEG_DATE */
        "Дата на отрегистрация"             /* 6 END_DATE */
    };

    @Override
    public int getFieldCount() {
        // The total adds the street schema's count to the four own names, so three street columns
        // would give seven.
        return ZemFormat2Schema.ulicSchema.getFieldCount() + names.length;
    }

    @Override
    public String getFieldName(int columnIndex) {
        // Index 4 maps to names[1], which is GRAO. A negative index takes this first branch and
        // goes to the street schema.
        if (3 > columnIndex)
            return ZemFormat2Schema.ulicSchema.getFieldName(columnIndex);
        else if (ZemFormatBase.isValidIndex(this, columnIndex))
            return names[columnIndex - 3];
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public DataType getFieldType(int columnIndex) {
        // Unlike getFieldName, there is no range check here, so an index past the end fails inside
        // the types array. For example, index 5 yields types[2], which is DATE.
        if (3 > columnIndex)
            return ZemFormat2Schema.ulicSchema.getFieldType(columnIndex);
        else
            return types[columnIndex - 3];
    }

    @Override
    public String getFieldTitle(int columnIndex) {
        // The index is used without an offset, so descriptions 3 to 6 line up with own names 0 to
        // 3; for example, index 3 is the EKATTE title.
        return descriptions[columnIndex];
    }

    @Override
    public KeyKind getKeyKind(int columIndex) {
        if (0 == columIndex)
            return KeyKind.KEY;
        else if (ZemFormatBase.isValidIndex(this, columIndex))
            return KeyKind.NOT_KEY;
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefColumn(int columIndex) {
        // No column is a reference, and the exception type only tells a valid index from a
        // rejected one.
        if (ZemFormatBase.isValidIndex(this, columIndex))
            throw new IllegalArgumentException();
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String getRefTable(int columIndex) {
        if (ZemFormatBase.isValidIndex(this, columIndex))
            throw new IllegalArgumentException();
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public boolean isHidden(int columIndex) {
        return false;
    }

}
