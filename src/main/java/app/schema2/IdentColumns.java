/*
 * Self-contained eight-column schema kept in arrays indexed directly by column: three key columns,
 * then two columns referring to built-in lookups, then three plain ones. The plain accessors index
 * the arrays, so a bad column throws ArrayIndexOutOfBoundsException. The reference methods use
 * ZemFormatBase.isValidIndex to choose between IllegalArgumentException and
 * IndexOutOfBoundsException.
 */
package app.schema2;

final class IdentColumns implements FieldSchema {

  /**
   * Entry i of types, names, lengths, keyKinds and descriptions all describe column i. Adding a
   * column means adding to every array at the same position and raising getFieldCount.
   */
  final DataType[] types = new DataType[] {DataType.NUMERIC,
                                           DataType.NUMERIC,
                                           DataType.NUMERIC,
                                           DataType.INTEGER,
                                           DataType.INTEGER,
                                           DataType.INTEGER,
                                           DataType.INTEGER,
                                           DataType.INTEGER};

  final String[] names = new String[] {"IDENTM",
                                       "IDENTI",
                                       "IDENTN",
                                       "CONST",
                                       "FUNC",
                                       "GOD",
                                       "ЕТ",
                                       "ЕТ1"};

  final int[] lengths = new int[] {4, 4, 2, 2, 3, 4, 3, 3};

  /**
   * The two REF_BUILT_IN entries, columns 3 and 4, are exactly the indices getRefTable answers.
   */
  final KeyKind[] keyKinds = new KeyKind[] {KeyKind.KEY,
                                            KeyKind.KEY,
                                            KeyKind.KEY,
                                            KeyKind.REF_BUILT_IN,
                                            KeyKind.REF_BUILT_IN,
                                            KeyKind.NOT_KEY,
                                            KeyKind.NOT_KEY,
                                            KeyKind.NOT_KEY};

  final String[] descriptions = new String[] {"Идентификатор на масив (кад. район)",
                                              "Идентификатор на имот",
                                              "Идентификатор на ниско ниво",
                                              "Конструкция на сградата",
                                              "Функционално предназначение на сградата",
                                              "Година на построяване на сградата",
                                              "Брой етажи",
                                              "Брой допълнителни етажи"};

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
    // Reference column and reference table share one name: CONST for column 3 and FUNC for column
    // 4.
    return getRefTable(column);
  }

  @Override
  public String getRefTable(final int column) {
    if (3 == column) {
      return names[3];
    }
    if (4 == column) {
      return names[4];
    }
    // Valid columns without a reference get IllegalArgumentException; columns that isValidIndex
    // rejects get IndexOutOfBoundsException.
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
    // This is a literal rather than names.length, so it must be kept equal to the array lengths by
    // hand.
    return 8;
  }

  IdentColumns() {
    super();
  }

}
