/*
 * Describes the 21 columns of a record as parallel arrays filled once in the constructor, where
 * column name, data type, width, key kind and display title share one index. The accessor methods
 * read these arrays by that index, and getFieldCount takes the count from the types array, so
 * every array must keep the same length and order. Reference lookups come from a switch in
 * getRefTable that names a lookup table for each REF_BUILT_IN column; getRefColumn returns that
 * same name.
 */
package app.schema2;

final class ForestFieldSchema implements FieldSchema {
    /**
     * Column names in storage order; a name's position here is the field index that every accessor
     * takes.
     */
    final String[] columnNames;
    final DataType[] types;
    final int[] lengths;
    final KeyKind[] keyKinds;
    final String[] labels;

    ForestFieldSchema() {
        columnNames = new String[] {
                "DL"
                , "OTDEL", "PODOTDEL", "NUMBER", "TYPE", "STAGE"
                , "PART", "ORIGIN", "AGE", "FULLNESS", "HIGHT", "BONITET", "DIAMETER"
                , "HOARD", "HOARDH", "HOARDM", "HOARDK", "USAGE"
                , "USAGEK", "DAMRANGE", "DAMAGE"
        };

        types = new DataType[]{
                DataType.CHARACTER
                , DataType.INTEGER, DataType.CHARACTER
                , DataType.INTEGER, DataType.INTEGER, DataType.INTEGER
                , DataType.NUMERIC, DataType.INTEGER, DataType.INTEGER
                , DataType.INTEGER, DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC
                , DataType.NUMERIC, DataType.NUMERIC
                , DataType.INTEGER
                , DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC
                , DataType.CHARACTER, DataType.INTEGER
        };
        // Field widths, parallel to columnNames; for example index 13 (HOARD) is 9 wide and index
        // 19 (DAMRANGE) is 5.
        lengths = new int[]{
                2      // DL
                , 4, 5                                   // OTDEL, PODOTDEL
                , 2                                      // NUMBER
                , 1, 1, 2, 1, 3, 3, 4, 1, 3
                , 9, 9, 2, 9, 9    // HOARD
                , 9, 5, 2    // USAGEK, DAMRANGE, DAMAGE
        };
        // KEY marks only OTDEL, PODOTDEL and NUMBER (indices 1 to 3); each REF_BUILT_IN entry (0,
        // 4, 5, 7, 15, 20) must have a matching case in getRefTable.
        keyKinds = new KeyKind[] {
                KeyKind.REF_BUILT_IN // DL
                , KeyKind.KEY, KeyKind.KEY, KeyKind.KEY /*NUMBER*/, KeyKind.REF_BUILT_IN/*TYPE*/, KeyKind.REF_BUILT_IN/*STAGE*/
                , KeyKind.NOT_KEY, KeyKind.REF_BUILT_IN /*ORIGIN*/
                , KeyKind.NOT_KEY, KeyKind.NOT_KEY // AGE FULLNESS
                , KeyKind.NOT_KEY   // HIGHT
                , KeyKind.NOT_KEY // BONITET
                , KeyKind.NOT_KEY  // DIAMETER
                , KeyKind.NOT_KEY, KeyKind.NOT_KEY   // HOARD, HOARDH
                , KeyKind.REF_BUILT_IN/*HOARDM*/
                , KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY   // HOARDK, USAGE, USAGEK, DAMRANGE
                , KeyKind.REF_BUILT_IN  //DAMAGE
        };
        // The first three titles are copied from fields 1 to 3 of
        // ZemFormat2Schema.podotdeliSchema, so DL, OTDEL and PODOTDEL carry that schema's titles;
        // it must already exist when this constructor runs.
        labels = new String[] {
                ZemFormat2Schema.podotdeliSchema.getFieldTitle(1), ZemFormat2Schema.podotdeliSchema.getFieldTitle(2), ZemFormat2Schema.podotdeliSchema.getFieldTitle(3)
                , "Номер по ред в подотдела"
                , "Дървесния вид"
                , "Етаж"
                , "Участие в %"
                , "Произход", "Възраст в години", "Пълнота"
                , "Височина в метри", "Бонитет", "Диаметър в сантиметри"
                , "Запас"
                , "Запас на хектар"
                , "Метод за определяне на запаса"
                , "Запас с клони"
                , "Ползване"
                , "Ползване с клони"
                , "Код на повредата"
                , "Повреда вид"
        };
    }
    @Override
    public String getFieldName(int index) {
        // No bounds check here: an index outside 0..20 throws ArrayIndexOutOfBoundsException.
        return columnNames[index];
    }
    @Override
    public DataType getFieldType(int index) {
        return types[index];
    }
    @Override
    public String getFieldTitle(int index) {
        return labels[index];
    }
    @Override
    public KeyKind getKeyKind(int index) {
        return keyKinds[index];
    }
    @Override
    public String getRefColumn(int index) {
        // The referenced column has the same name as its table, e.g. index 4 gives DVIDTYPE for
        // both.
        return getRefTable(index);
    }
    @Override
    public String getRefTable(int index) {
        ZemFormatBase.isValidIndex(this, index);
        // Only the six REF_BUILT_IN indices have a case; index 6 (PART), for instance, falls
        // through to the exception.
        switch (index) {
            case 0:     // DL
                return "DL";
            case 5:     // STAGE
                return "STAGE";
            case 4:     // TYPE
                return "DVIDTYPE";
            case 7:     // ORIGIN
                return "PROIZHOD";
            case 20:    // DAMAGE
                return "DAMAGE";
            case 15:    // HOARDM
                return "HOARDM";
        }
        throw new IllegalArgumentException();
    }

    @Override
    public int getFieldCount() {
        // Taken from types, so an entry added to one array needs matching entries in all the
        // others.
        return types.length;
    }

    @Override
    public boolean isHidden(int index) {
        // No field of this schema is ever reported as hidden.
        return false;
    }
}
