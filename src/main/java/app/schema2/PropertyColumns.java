/*
 * Describes a table made of the building format's first six columns followed by eight property
 * columns stored locally and indexed as column minus 6. Three local columns, 7, 12 and 13, refer
 * to other tables and take their names from fields of those tables' schemas, read when an instance
 * is built. Accessors route low indices to CadastreFormat2.buildingFormat, except getFieldType,
 * which fixes column 0 itself.
 */
package app.schema2;

final class PropertyColumns implements FieldSchema {

  /**
   * The array is evaluated per instance at construction. ZemFormat2Schema.ulicSchema,
   * CadFormat.issuersSchema and CadastreFormat2.protectedAreaFormat must be set first, because a
   * null among them throws NullPointerException here.
   */
  final String[] names = new String[] {"BRPOM",
                                       ZemFormat2Schema.ulicSchema.getFieldName(0),
                                       "ADDRNUM",
                                       "ADDRBLK",
                                       "LEGAL",
                                       "LEGALDATA",
                                       CadFormat.issuersSchema.getFieldName(0),
                                       CadastreFormat2.protectedAreaFormat.getFieldName(0)};

  final String[] descriptions = new String[] {"Брой помещения",
                                              "Адрес - улица",
                                              "Адрес - номер",
                                              "Адрес - номер на блок",
                                              "Законност",
                                              "Документ за законност",
                                              "Издател на документа за законност",
                                              "Код на последната заповед за одобряване"};

  // columns below 6 come from the building format, the rest are the property columns
  @Override
  public String getFieldName(final int column) {
    if (6 > column) {
      return CadastreFormat2.buildingFormat.getFieldName(column);
    }
    if (14 <= column) {
      throw new IndexOutOfBoundsException();
    }
    return names[column - 6];
  }

  @Override
  public DataType getFieldType(final int column) {
    // Column 0 is forced to CHARACTER instead of the building type. Columns 1 to 5 delegate and 6
    // to 13 are fixed here. Negatives reach the throw, whereas getFieldName passes them to the
    // building format.
    switch (column) {
      case 0:
        return DataType.CHARACTER;
      case 1:
        return CadastreFormat2.buildingFormat.getFieldType(column);
      case 2:
        return CadastreFormat2.buildingFormat.getFieldType(column);
      case 3:
        return CadastreFormat2.buildingFormat.getFieldType(column);
      case 4:
        return CadastreFormat2.buildingFormat.getFieldType(column);
      case 5:
        return CadastreFormat2.buildingFormat.getFieldType(column);
      case 6:
        return DataType.INTEGER;
      case 7:
        return DataType.LONG;
      case 8:
        return DataType.CHARACTER;
      case 9:
        return DataType.CHARACTER;
      case 10:
        return DataType.INTEGER;
      case 11:
        return DataType.CHARACTER;
      case 12:
        return DataType.INTEGER;
      case 13:
        return DataType.INTEGER;
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getFieldTitle(final int column) {
    if (6 > column) {
      return CadastreFormat2.buildingFormat.getFieldTitle(column);
    }
    // This uses isValidIndex instead of a literal bound; for example, column 8 returns
    // descriptions[2].
    if (ZemFormatBase.isValidIndex(this, column)) {
      return descriptions[column - 6];
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public KeyKind getKeyKind(final int column) {
    if (6 > column) {
      return CadastreFormat2.buildingFormat.getKeyKind(column);
    }
    // These three are the only local reference columns, and they must match the cases in
    // getRefColumn and getRefTable.
    if (7 == column || 12 == column || 13 == column) {
      return KeyKind.REF_TABLE_FIELD;
    }
    if (ZemFormatBase.isValidIndex(this, column)) {
      return KeyKind.NOT_KEY;
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefColumn(final int column) {
    if (6 > column) {
      return CadastreFormat2.buildingFormat.getRefColumn(column);
    }
    if (7 == column || 12 == column || 13 == column) {
      // Each reference points at a field with the same name. For example, column 12 yields the
      // issuers schema's first field name, paired with table IZDATELI.
      return getFieldName(column);
    }
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefTable(final int column) {
    if (6 > column) {
      return CadastreFormat2.buildingFormat.getRefTable(column);
    }
    if (7 == column) {
      return "ULIC";
    }
    if (12 == column) {
      return "IZDATELI";
    }
    if (13 == column) {
      return "ZAPODOBR";
    }
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public boolean isHidden(final int column) {
    return false;
  }

  @Override
  public int getFieldCount() {
    // The fixed bounds 6 and 14 in getFieldName and getFieldType agree with this count only while
    // buildingFormat reports six fields.
    return CadastreFormat2.buildingFormat.getFieldCount() + names.length;
  }

  PropertyColumns() {
    super();
  }

}
