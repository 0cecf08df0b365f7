/*
 * Describes a 21-column property table through five parallel arrays indexed by column number, so
 * the getters just read the matching element. Several names and titles are copied from
 * ZemFormat2Schema, CadastreFormat2 and CadFormat when an instance is built. IDENT is the only KEY
 * column. The two switch statements classify the same 21 indexes the way keyKinds does: KEY and
 * NOT_KEY columns throw IllegalArgumentException, and each reference column reports its target
 * column and table.
 */
package app.schema2;

/**
 * Структура на таблица с имоти.
 */
final class PropertyFields implements FieldSchema {
    /**
     * Every array here must keep exactly 21 entries in the same column order, because
     * getFieldCount uses names.length and each getter indexes its own array with the same number.
     */
    final DataType[] attributeTypes = {
        DataType.CHARACTER,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.CHARACTER,
        DataType.LONG,
        DataType.CHARACTER,
        DataType.CHARACTER,
        DataType.CHARACTER,
        DataType.NUMERIC,
        DataType.NUMERIC,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.INTEGER,
        DataType.BOOLEAN,
        DataType.DATE,
        DataType.DATE
    };

    /**
     * Index 6 takes the first column name of mestnostiSchema, index 9 takes column 9 of
     * imotiSchema, and index 14 takes the first column of protectedAreaFormat, so renaming those
     * columns renames these.
     */
    final String[] names = {
        "IDENT",
        "VIDT",
        "VIDTOLD",
        "VIDS",
        "NTP",
        "NTPOLD",
        ZemFormat2Schema.mestnostiSchema.getFieldName(0),

        "PARTIDA",

        "ADDRCODE",
        ZemFormat2Schema.imotiSchema.getFieldName(9),

        "KVARTAL",
        "PARCEL",

        "GODCAD",
        "GODREG",

        CadastreFormat2.protectedAreaFormat.getFieldName(0),

        "ZACON",
        "KAT",
        "NVAST",
        "VAVOD",
        "BEG_DATE",
        "END_DATE"
    };

    final int[] lengths = {
        20, 1, 1, 2, 4,
        4,  4, 20, 10, 10,
        10, 10, 4, 4, 4,
        2, 2, 1, 1, 10,
        10
    };

    /**
     * REF_TABLE_FIELD marks columns 6, 8 and 14, which getRefTable maps to MESTNOSTI, ADDRESS and
     * ZAPOVEDI. REF_BUILT_IN columns report their own column name as the reference table.
     */
    final KeyKind[] keyKinds = {
        KeyKind.KEY,
        KeyKind.REF_BUILT_IN,    // VIDT
        KeyKind.REF_BUILT_IN,    // VIDTOLD
        KeyKind.REF_BUILT_IN,    // VIDS
        KeyKind.REF_BUILT_IN,    // NTP
        KeyKind.REF_BUILT_IN,    // NTPOLD
        KeyKind.REF_TABLE_FIELD,
        KeyKind.NOT_KEY,         // PARTIDA
        KeyKind.REF_TABLE_FIELD, // ADDRCODE
        KeyKind.NOT_KEY,
        KeyKind.NOT_KEY,         // KVARTAL
        KeyKind.NOT_KEY,         // PARCEL
        KeyKind.NOT_KEY,         // GODCAD
        KeyKind.NOT_KEY,         // GODREG
        KeyKind.REF_TABLE_FIELD,
        KeyKind.REF_BUILT_IN,    // ZACON
        KeyKind.NOT_KEY,         // KAT
        KeyKind.REF_BUILT_IN,    // NVAST
        KeyKind.NOT_KEY,         // VAVOD
        KeyKind.NOT_KEY,         // BEG_DATE
        KeyKind.NOT_KEY,         // END_DATE
    };

    /**
     * The titles for VIDTOLD and NTPOLD are the VIDT and NTP titles from imotiSchema with a suffix
     * appended.
     */
    final String[] descriptions = {
        "Идентификатор на имот",
        ZemFormat2Schema.imotiSchema.getFieldTitle(4),
        ZemFormat2Schema.imotiSchema.getFieldTitle(4) + " (стара ном.)",
        ZemFormat2Schema.imotiSchema.getFieldTitle(6),
        ZemFormat2Schema.imotiSchema.getFieldTitle(5),
        ZemFormat2Schema.imotiSchema.getFieldTitle(5) + " (стара ном.)",
        CadastreFormat2.propertyFormat.getFieldTitle(3),
        "Номер на партида от ИР",
        "Адрес на имота",
        "Стар планоснимачен номер",
        "Номер на квартал от рег. план",
        "Номер на квартал от рег. план с римски цифри",
        "Година на стария кад. план",
        "Година на стария рег. план",
        CadFormat.propertySchema.getFieldTitle(7),
        CadFormat.propertySchema.getFieldTitle(8),
        "Преобладаваща категория на земята",
        "Начин на възстановяване",
        "Въвод във владение",
        "Дата на регистрация",
        "Дата на отрегистрация"
    };

    @Override
    public String getFieldName(int index) {
        return names[index];
    }

    @Override
    public DataType getFieldType(int index) {
        return attributeTypes[index];
    }

    @Override
    public String getFieldTitle(int index) {
        return descriptions[index];
    }

    @Override
    public KeyKind getKeyKind(int index) {
        return keyKinds[index];
    }

    @Override
    public String getRefColumn(int index) {
        // Each reference column refers to a column with its own name. For example, index 8 gives
        // ADDRCODE, and getRefTable places it in ADDRESS.
        switch (index) {
        case 0: // IDENT
        case 7: // PARTIDA
        case 9:
        case 10: // KVARTAL
        case 11: // PARCEL
        case 12: // GODCAD
        case 13: // GODREG
        case 16: // KAT
        case 18: // VAVOD
        case 19: // BEG_DATE
        case 20: // END_DATE
            throw new IllegalArgumentException();

        case 1: // VIDT
        case 2: // VIDTOLD
        case 3: // VIDS
        case 4: // NTP
        case 5: // NTPOLD
        case 6:
        case 8: // ADDRCODE
        case 14:
        case 15: // ZACON
        case 17: // NVAST
            return getFieldName(index);

        // Indexes outside 0 to 20 throw IndexOutOfBoundsException.
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getRefTable(int index) {
        switch (index) {
        case 0: // IDENT
        case 7: // PARTIDA
        case 9:
        case 10: // KVARTAL
        case 11: // PARCEL
        case 12: // GODCAD
        case 13: // GODREG
        case 16: // KAT
        case 18: // VAVOD
        case 19: // BEG_DATE
        case 20: // END_DATE
            throw new IllegalArgumentException();

        case 1:  // VIDT
        case 2:  // VIDTOLD
        case 3:  // VIDS
        case 4:  // NTP
        case 5:  // NTPOLD
        case 15: // ZACON
        case 17: // NVAST
            return getFieldName(index);

        // Table-field references name a separate table. The built-in references above use the
        // column name as the table name too, so index 15 gives ZACON for both.
        case 6:
            return "MESTNOSTI";

        case 8: // ADDRCODE
            return "ADDRESS";

        case 14:
            return "ZAPOVEDI";

        // Any index outside 0 to 20, including a negative one, returns null here.
        default:
            return null;
        }
    }

    @Override
    public int getFieldCount() {
        return names.length;
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }
}
