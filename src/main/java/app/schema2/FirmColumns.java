/*
 * Describes a table made of the person format's first 13 columns followed by six firm columns
 * stored locally and indexed as column minus 13. Each accessor sends low indices, negatives
 * included, to CadastreFormat2.personFormat. It then rejects indices from 19 up and otherwise
 * reads its own arrays. Among the local columns, only 14 refers to another table.
 */
package app.schema2;

final class FirmColumns implements FieldSchema {

  /**
   * types, names and descriptions are parallel: entry i of each describes overall column 13 + i.
   */
  final DataType[] types
      = new DataType[] {DataType.CHARACTER,
                        DataType.INTEGER,
                        DataType.INTEGER,
                        DataType.CHARACTER,
                        DataType.CHARACTER,
                        DataType.INTEGER};

  final String[] names = new String[] {"SPERSON",
                                       "FIRMS",
                                       "FIRMREG",
                                       "FIRMPART",
                                       "FIRMTOM",
                                       "FIRMASTR"};

  final int[] lengths = new int[] {10, 4, 2, 8, 6, 3};

  final String[] descriptions = new String[] {"ЕГН на свързано лице",
                                              "Код на съда",
                                              "Код на съдебния регистър",
                                              "Номер на партида",
                                              "Номер на том",
                                              "Номер на страница в регистъра"};

  // columns below 13 come from the person format, the rest are the firm columns
  @Override
  public String getFieldName(final int column) {
    if (13 > column) {
      return CadastreFormat2.personFormat.getFieldName(column);
    }
    // 19 is 13 plus the six local names; for example, column 15 reads names[2], FIRMREG.
    if (19 <= column) {
      throw new IndexOutOfBoundsException();
    }
    return names[column - 13];
  }

  @Override
  public DataType getFieldType(final int column) {
    if (13 > column) {
      return CadastreFormat2.personFormat.getFieldType(column);
    }
    if (19 <= column) {
      throw new IndexOutOfBoundsException();
    }
    return types[column - 13];
  }

  @Override
  public String getFieldTitle(final int column) {
    if (13 > column) {
      return CadastreFormat2.personFormat.getFieldTitle(column);
    }
    if (19 <= column) {
      throw new IndexOutOfBoundsException();
    }
    return descriptions[column - 13];
  }

  @Override
  public KeyKind getKeyKind(final int column) {
    if (13 > column) {
      return CadastreFormat2.personFormat.getKeyKind(column);
    }
    // This is tested before the bound check, so columns 13 and 15 to 18 fall through to NOT_KEY.
    if (14 == column) {
      return KeyKind.REF_TABLE_FIELD;
    }
    if (19 <= column) {
      throw new IndexOutOfBoundsException();
    }
    return KeyKind.NOT_KEY;
  }

  @Override
  public String getRefColumn(final int column) {
    if (13 > column) {
      return CadastreFormat2.personFormat.getRefColumn(column);
    }
    if (14 == column) {
      // The referenced column is the first field of CadFormat.issuersSchema, paired with table
      // IZDATELI in getRefTable.
      return CadFormat.issuersSchema.getFieldName(0);
    }
    // A column that isValidIndex accepts but that has no reference throws
    // IllegalArgumentException; any other column throws IndexOutOfBoundsException.
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefTable(final int column) {
    if (13 > column) {
      return CadastreFormat2.personFormat.getRefTable(column);
    }
    if (14 == column) {
      return "IZDATELI";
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
    // The fixed bounds 13 and 19 agree with this count only while personFormat reports 13 fields.
    return CadastreFormat2.personFormat.getFieldCount() + names.length;
  }

  FirmColumns() {
    super();
  }

}
