/*
 * Describes the 62 columns of a record as parallel arrays built in the constructor, where name,
 * data type, width, key kind and title share one index. Accessors read those arrays directly, and
 * getFieldCount uses the length of types. getRefTable maps every column not marked NOT_KEY to a
 * lookup table name, and getRefColumn returns that same name except for SECTION, whose lookup
 * column is COD. Repeated column groups, such as CARNAGE1..9 or PURPOSE1..7, share one lookup
 * table.
 */
package app.schema2;

final class SoilFieldSchema implements FieldSchema {
    /**
     * Column names in storage order; the numbered comments mark indices, e.g. FRONTAGE is 13 and
     * SOIL is 21, which the cases in getRefTable depend on.
     */
    final String[] columnNames;
    final DataType[] types;
    final int[] lengths;
    /**
     * One KeyKind per column: NOT_KEY for plain values, REF_BUILT_IN for columns that getRefTable
     * maps to a table, and REF_TABLE_FIELD for SECTION only.
     */
    final KeyKind[] keyKinds;
    final String[] labels;

    SoilFieldSchema() {
        columnNames = new String[] {
                "DL"
                , "OTDEL", "PODOTDEL", "EKATTE"
                , "STLIST"
                , "SECTION", "FIRE", "SECSECT", "SOBST", "SKLAS"
                , "OBLAST", "SUBBAND", "NADMVIS"
                , "FRONTAGE"        // 13
                , "RELIEF"
                , "MESTO", "SLOPE", "STRUCTURE", "STATE"
                , "STALK"
                , "SCHEME"
                , "SOIL"            // 21
                , "COMPOSIT"
                , "STONY"
                , "DENSITY"
                , "DEPTH"
                , "HUMIDITY"
                , "EROSION", "EROSION1", "EXPLAN1", "EROSION2", "EXPLAN2"
                , "ROCK"            // 32
                , "RICHES"
                , "NELESO"
                , "CARNAGE", "CARYARE", "CARNAGE1", "CARNAGE2", "CARNAGE3", "CARNAGE4", "CARNAGE5", "CARNAGE6", "CARNAGE7", "CARNAGE8", "CARNAGE9"
                , "NASOKA"
                , "PCP1", "PCPAREA1", "PCP2", "PCPAREA2", "MERGE", "SCHEMEL", "PURPOSE"
                , "GRAZING"         // 54
                , "PURPOSE1", "PURPOSE2", "PURPOSE3", "PURPOSE4", "PURPOSE5", "PURPOSE6", "PURPOSE7"
        };
        // Short aliases keep the type table aligned with the name list; note that dataType stands
        // for INTEGER.
        DataType dataType = DataType.INTEGER;
        DataType character = DataType.CHARACTER;
        DataType number = DataType.NUMERIC;
        // NUMERIC is used by exactly six columns (SLOPE, STALK, NELESO, CARNAGE, PCPAREA1,
        // PCPAREA2), while DL, PODOTDEL, SCHEME, EXPLAN1, EXPLAN2, SCHEMEL and CARNAGE1..9 are
        // CHARACTER.
        types = new DataType[]{
                character, dataType, character   // DL, OTDEL, PODOTDEL
                , dataType, dataType             // EKATTE, STLIST
                , dataType, dataType, dataType, dataType, dataType
                , dataType, dataType, dataType
                , dataType                       // FRONTAGE
                , dataType
                , dataType, number, dataType, dataType   // MESTO, SLOPE, STRUCTURE, STATE
                , number                         // STALK
                , character                      // SCHEME
                , dataType, dataType, dataType, dataType, dataType, dataType   // SOIL .. HUMIDITY
                , dataType, dataType, character  // EROSION, EROSION1, EXPLAN1
                , dataType, character            // EROSION2, EXPLAN2
                , dataType, dataType             // ROCK, RICHES
                , number, number, dataType       // NELESO, CARNAGE, CARYARE
                , character, character, character, character, character, character, character, character, character
                , dataType                       // NASOKA
                , dataType, number, dataType, number   // PCP1, PCPAREA1, PCP2, PCPAREA2
                , dataType, character, dataType  // MERGE, SCHEMEL, PURPOSE
                , dataType                       // GRAZING
                , dataType, dataType, dataType, dataType, dataType, dataType, dataType
        };
        // Widths line up with columnNames; the row 2, 1, 2, 2, 4 covers ROCK through CARYARE, and
        // each of CARNAGE1..9 is 20 wide.
        lengths = new int[]{
                2, 4, 5            // DL, OTDEL, PODOTDEL
                , 5, 3             // EKATTE, STLIST
                , 2, 1, 2, 2, 3
                , 2, 2, 4
                , 1     // FRONTAGE
                , 2
                , 3, 2, 1, 1
                , 2
                , 8
                , 2, 1, 2, 1, 2, 2
                , 2, 2, 8
                , 2, 8
                , 2, 1, 2, 2, 4
                , 20, 20, 20, 20, 20, 20, 20, 20, 20  // CARNAGE1 .. CARNAGE9
                , 2
                , 2, 8, 2, 8            // PCP1, PCPAREA1, PCP2, PCPAREA2
                , 2, 8, 2               // MERGE, SCHEMEL, PURPOSE
                , 2
                , 2, 2, 2, 2, 2, 2, 2
        };
        // Here OTDEL and PODOTDEL are NOT_KEY and SECTION alone is REF_TABLE_FIELD; every entry
        // that is not NOT_KEY needs a case in getRefTable, or lookups on it throw.
        keyKinds = new KeyKind[] {
                KeyKind.REF_BUILT_IN // DL
                , KeyKind.NOT_KEY,  KeyKind.NOT_KEY
                , KeyKind.REF_BUILT_IN // EKATTE
                , KeyKind.NOT_KEY // STLIST
                , KeyKind.REF_TABLE_FIELD // "SECTION"
                , KeyKind.REF_BUILT_IN  // "FIRE"
                , KeyKind.NOT_KEY /* SECSECT */
                , KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN /* SOBST */ /* SKLAS */
                , KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN   // OBLAST, SUBBAND
                , KeyKind.NOT_KEY   // NADMVIS
                , KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN   // FRONTAGE, RELIEF, MESTO
                , KeyKind.NOT_KEY   // SLOPE
                , KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN /*STATE*/
                , KeyKind.NOT_KEY, KeyKind.NOT_KEY          // STALK, SCHEME
                , KeyKind.REF_BUILT_IN // SOIL
                , KeyKind.REF_BUILT_IN/*COMPOSIT*/
                , KeyKind.REF_BUILT_IN/*STONY*/, KeyKind.REF_BUILT_IN /*DENSITY*/
                , KeyKind.REF_BUILT_IN/*DEPTH*/
                , KeyKind.REF_BUILT_IN/*HUMIDITY*/
                , KeyKind.REF_BUILT_IN/*EROSION*/
                , KeyKind.REF_BUILT_IN  // EROSION1
                , KeyKind.NOT_KEY   // EXPLAN1
                , KeyKind.REF_BUILT_IN // EROSION2
                , KeyKind.NOT_KEY   // EXPLAN2
                , KeyKind.REF_BUILT_IN  // ROCK
                , KeyKind.REF_BUILT_IN  // "RICHES"
                , KeyKind.NOT_KEY   // NELESO
                , KeyKind.NOT_KEY   // CARNAGE
                , KeyKind.NOT_KEY   // CARYARE
                , KeyKind.REF_BUILT_IN  // CARNAGE1
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN  // CARNAGE7
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN  // CARNAGE9
                , KeyKind.REF_BUILT_IN  // NASOKA
                , KeyKind.REF_BUILT_IN // PCP1
                , KeyKind.NOT_KEY    // PCPAREA1
                , KeyKind.REF_BUILT_IN  // PCP2
                , KeyKind.NOT_KEY    // PCPAREA2
                , KeyKind.REF_BUILT_IN  // MERGE
                , KeyKind.NOT_KEY    // SCHEMEL
                , KeyKind.REF_BUILT_IN  // PURPOSE
                , KeyKind.REF_BUILT_IN  // GRAZING
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN
                , KeyKind.REF_BUILT_IN  // PURPOSE7
        };
        // The first three titles come from fields 1 to 3 of ZemFormat2Schema.podotdeliSchema,
        // which must be built before this constructor runs; the other 59 are fixed titles in
        // column order.
        labels = new String[] {
                ZemFormat2Schema.podotdeliSchema.getFieldTitle(1), ZemFormat2Schema.podotdeliSchema.getFieldTitle(2), ZemFormat2Schema.podotdeliSchema.getFieldTitle(3)
                , "ЕКАТТЕ на землище"
                , "Номер на стопански лист"   // STLIST
                , "Технически участък"   // SECTION
                , "Пожарна опасност", "Охранителен участък", "Собственост" // FIRE, SECSECT, SOBST
                , "Стопански клас", "Област", "Подпояс"
                , "Надморска височина, м"  // NADMVIS
                , "Изложение"
                , "Релеф", "Месторастене", "Наклон в градуси", "Строеж", "Състояние"
                , "Правостъбленост в %"
                , "Схема на сегашен състав"
                , "Почва"
                , "Механичен състав", "Каменливост", "Плътност", "Дълбочина", "Влажност"
                , "Степен на ерозия", "Вид на ерозията 1", "Пояснение на ерозия 1"
                , "Вид на ерозията 2", "Пояснение на ерозия 2"
                , "Основна Скала", "Богатство", "Нелесопригодност в проценти", "Процент на сечта", "Година на сечта"
                , "Вид сеч 1", "Вид сеч 2", "Вид сеч 3", "Вид сеч 4", "Вид сеч 5", "Вид сеч 6", "Вид сеч 7", "Вид сеч 8", "Вид сеч 9"
                , "Показател (насока) на залесяване"
                , "Вид почвоподготовка 1", "Площ почвоподготовка 1", "Вид почвоподготовка 2", "Площ почвоподготовка 2"
                , "Смесване", "Схема на залесяване", "Цел на производство"
                , "Паша"
                , "Предназначение 1", "Предназначение 2", "Предназначение 3", "Предназначение 4"
                , "Предназначение 5", "Предназначение 6", "Предназначение 7"
        };
    }

    @Override
    public String getFieldName(int index) {
        // Indices outside 0..61 are not checked and throw ArrayIndexOutOfBoundsException.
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
        // SECTION (index 5) is the only column whose reference column differs from its table name:
        // it points to COD in SECTIONS, matching its REF_TABLE_FIELD kind. Every other index
        // returns its table name, e.g. 28 (EROSION1) gives EROSIONTYPE.
        if (5 == index) {
            return "COD";  // SECTION is referenced by its COD column
        }
        return getRefTable(index);
    }

    @Override
    public String getRefTable(int index) {
        ZemFormatBase.isValidIndex(this, index);
        // Each reference column maps to its lookup table, and several columns share one, e.g. PCP1
        // (47) and PCP2 (49) both go to PCP.
        switch (index) {
            case 0:
                return "DL";
            case 3:
                return "EKATTE";
            case 6:
                return "FIRE";
            case 10:
                return "OBLAST";
            case 13:
                return "FRONTAGE";
            case 5:     // SECTION
                return "SECTIONS";
            case 14:
                return "RELIEF";
            case 9:
                return "SKLAS";
            case 17:
                return "STRUCTURE";
            case 18:
                return "STATE";
            case 11:
                return "SUBBAND";
            case 21:
                return "SOIL";
            case 22:
                return "COMPOSIT";
            case 46:
                return "NASOKA";
            // SOBST looks up in VIDS, a table whose name differs from the column's.
            case 8:     // SOBST
                return "VIDS";
            case 15:
                return "MESTO";
            case 23:
                return "STONY";
            case 24:
                return "DENSITY";
            case 25:
                return "DEPTH";
            case 26:
                return "HUMIDITY";
            case 27:
                return "EROSION";
            case 32:
                return "ROCK";
            case 33:
                return "RICHES";
            case 47:    // PCP1
            case 49:    // PCP2
                return "PCP";
            // All nine columns CARNAGE1..CARNAGE9 (indices 37 to 45) share the CARNAGE table; the
            // CARNAGE column at 35 itself is NOT_KEY and has no case.
            case 37:    // CARNAGE1
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:    // CARNAGE9
                return "CARNAGE";
            // EROSION (27) has its own table, while EROSION1 and EROSION2 share EROSIONTYPE.
            case 28:    // EROSION1
            case 30:    // EROSION2
                return "EROSIONTYPE";
            case 51:
                return "MERGE";
            case 54:
                return "GRAZING";
            // PURPOSE (53) and PURPOSE1..7 (55 to 61) share one table; GRAZING at 54 sits between
            // them with its own.
            case 53:    // PURPOSE
            case 55:    // PURPOSE1
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:    // PURPOSE7
                return "PURPOSE";
        }
        // Reached for NOT_KEY columns such as STLIST (4), SLOPE (16) or the EXPLAN columns;
        // getRefTable(29), for example, throws.
        throw new IllegalArgumentException();
    }

    @Override
    public int getFieldCount() {
        // Counts the types entries (62); the other arrays must keep this length for their indices
        // to line up.
        return types.length;
    }

    @Override
    public boolean isHidden(int index) {
        // No field of this schema is ever reported as hidden.
        return false;
    }
}
