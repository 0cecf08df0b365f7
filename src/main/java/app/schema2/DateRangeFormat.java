/*
 * Builds a four-column schema on top of CadFormat.issuersSchema: columns 0 and 1 are answered by
 * that schema, and columns 2 and 3 are two DATE columns defined here. Every method tests column <
 * 2 first, so negative indexes are also passed to the issuers schema, which then decides what
 * happens.
 */
package app.schema2;

/** The first two issuer columns followed by registration and deregistration dates. */
final class DateRangeFormat implements FieldSchema {

  @Override
  public String getFieldName(int column) {
    if (2 > column) {
      return CadFormat.issuersSchema.getFieldName(column);
    }
    if (2 == column) {
      return "BEG_DATE";
    }
    if (3 == column) {
      return "END_DATE";
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public DataType getFieldType(int column) {
    if (2 > column) {
      return CadFormat.issuersSchema.getFieldType(column);
    }
    // Both date columns are DATE, so only the range check is needed here.
    // ZemFormatBase.isValidIndex decides which indexes above 1 are accepted.
    if (!ZemFormatBase.isValidIndex(this, column)) {
      throw new IndexOutOfBoundsException();
    }
    return DataType.DATE;
  }

  @Override
  public String getFieldTitle(int column) {
    if (2 > column) {
      return CadFormat.issuersSchema.getFieldTitle(column);
    }
    if (2 == column) {
      return "Дата на регистрация";
    }
    if (3 == column) {
      return "Дата на отрегистрация";
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public KeyKind getKeyKind(int column) {
    if (2 > column) {
      return CadFormat.issuersSchema.getKeyKind(column);
    }
    if (!ZemFormatBase.isValidIndex(this, column)) {
      throw new IndexOutOfBoundsException();
    }
    return KeyKind.NOT_KEY;
  }

  @Override
  public String getRefColumn(int column) {
    if (2 > column) {
      return CadFormat.issuersSchema.getRefColumn(column);
    }
    // The date columns hold no reference, so asking for one throws IllegalArgumentException.
    // Indexes that isValidIndex rejects throw IndexOutOfBoundsException instead.
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefTable(int column) {
    if (2 > column) {
      return CadFormat.issuersSchema.getRefTable(column);
    }
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public int getFieldCount() {
    // This must equal the two delegated columns plus the two date columns named in getFieldName
    // and getFieldTitle.
    return 4;
  }

  @Override
  public boolean isHidden(int column) {
    return false;
  }
}
