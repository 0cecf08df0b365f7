/*
 * Self-contained three-column schema in arrays indexed directly by column. Column 0 is the only
 * key and nothing refers to another table, so the reference methods always throw, choosing the
 * exception through ZemFormatBase.isValidIndex. The plain accessors index the arrays, so a bad
 * column throws ArrayIndexOutOfBoundsException.
 */
package app.schema2;

final class StreetColumns implements FieldSchema {

  /**
   * Entry i of types, names, lengths, keyKinds and descriptions describes column i, so a new
   * column goes into every array at the same position.
   */
  final DataType[] types = new DataType[] {DataType.LONG,
                                           DataType.CHARACTER,
                                           DataType.CHARACTER};

  final String[] names = new String[] {"NULIC", "TYPE", "NAME"};

  final int[] lengths = new int[] {5, 4, 45};

  final KeyKind[] keyKinds = new KeyKind[] {KeyKind.KEY,
                                            KeyKind.NOT_KEY,
                                            KeyKind.NOT_KEY};

  final String[] descriptions = new String[] {"Код на улица",
                                              "Тип на улица",
                                              "Име на улица"};

  @Override
  public String getFieldName(final int column) {
    return names[column];
  }

  @Override
  public DataType getFieldType(final int column) {
    return types[column];
  }

  @Override
  public String getFieldTitle(final int column) {
    return descriptions[column];
  }

  @Override
  public KeyKind getKeyKind(final int column) {
    return keyKinds[column];
  }

  @Override
  public String getRefColumn(final int column) {
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefTable(final int column) {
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
    // This is a literal, so it must be kept equal to the array lengths by hand.
    return 3;
  }

  StreetColumns() {
    super();
  }

}
