/*
 * Presents the OGR schema with four numeric distance fields spliced in at positions 4 to 7,
 * translating each index before it delegates. Indices below 4 go to ogrSchema unchanged, indices 4
 * to 7 read the local arrays, and indices from 8 upward go to ogrSchema shifted down by four.
 */
package app.schema2;

/**
 * Полетата на OGR с четири разстояния, вмъкнати на позиции 4–7.
 */
final class DistanceFields implements FieldSchema {
    final DataType[] types;
    final String[] names;
    final String[] descriptions;

    DistanceFields() {
        types = new DataType[]{DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC};
        // Positions 4 to 7 read names[fieldNumber - 4], so this order puts DIST1 at index 4
        // through DIST4 at index 7.
        names = new String[]{"DIST1", "DIST2", "DIST3", "DIST4"};
        descriptions = new String[]{"Разстояние 1, m", "Разстояние 2, m",
                "Разстояние 3, m", "Разстояние 4, m"};
    }

    @Override
    public String getFieldName(int fieldNumber) {
        if (4 > fieldNumber)
            return ZemFormat2Schema.ogrSchema.getFieldName(fieldNumber);
        // Example: field 9 maps to OGR field 5, while field 5 reads names[1], which is DIST2.
        if (7 < fieldNumber)
            return ZemFormat2Schema.ogrSchema.getFieldName(fieldNumber - 4);
        return names[fieldNumber - 4];
    }

    @Override
    public DataType getFieldType(int fieldNumber) {
        if (4 > fieldNumber)
            return ZemFormat2Schema.ogrSchema.getFieldType(fieldNumber);
        if (7 < fieldNumber)
            return ZemFormat2Schema.ogrSchema.getFieldType(fieldNumber - 4);
        return types[fieldNumber - 4];
    }

    @Override
    public String getFieldTitle(int fieldNumber) {
        if (4 > fieldNumber)
            return ZemFormat2Schema.ogrSchema.getFieldTitle(fieldNumber);
        if (7 < fieldNumber)
            return ZemFormat2Schema.ogrSchema.getFieldTitle(fieldNumber - 4);
        return descriptions[fieldNumber - 4];
    }

    @Override
    public KeyKind getKeyKind(int fieldNumber) {
        if (4 > fieldNumber)
            return ZemFormat2Schema.ogrSchema.getKeyKind(fieldNumber);
        if (7 < fieldNumber)
            return ZemFormat2Schema.ogrSchema.getKeyKind(fieldNumber - 4);
        ZemFormatBase.isValidIndex(this, fieldNumber);
        // The four distance fields are plain measurements, so they report NOT_KEY.
        return KeyKind.NOT_KEY;
    }

    @Override
    public String getRefColumn(int fieldNumber) {
        if (4 > fieldNumber)
            return ZemFormat2Schema.ogrSchema.getRefColumn(fieldNumber);
        // Distance fields reference no table, so positions 4 to 7 throw IllegalArgumentException
        // unless isValidIndex throws first; later positions are shifted back by four.
        if (7 >= fieldNumber) {
            ZemFormatBase.isValidIndex(this, fieldNumber);
            throw new IllegalArgumentException();
        }
        return ZemFormat2Schema.ogrSchema.getRefColumn(fieldNumber - 4);
    }

    @Override
    public String getRefTable(int fieldNumber) {
        if (4 > fieldNumber)
            return ZemFormat2Schema.ogrSchema.getRefTable(fieldNumber);
        if (7 >= fieldNumber) {
            ZemFormatBase.isValidIndex(this, fieldNumber);
            throw new IllegalArgumentException();
        }
        return ZemFormat2Schema.ogrSchema.getRefTable(fieldNumber - 4);
    }

    @Override
    public int getFieldCount() {
        // Four more than the OGR field count, matching the four inserted distances.
        return ZemFormat2Schema.ogrSchema.getFieldCount() + names.length;
    }

    @Override
    public boolean isHidden(int fieldNumber) {
        // Only index 10 is hidden; after the shift, that is OGR field 6.
        return 10 == fieldNumber;
    }
}
