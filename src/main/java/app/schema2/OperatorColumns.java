/*
 * Self-contained eight-column schema in arrays indexed directly by column, with two key columns,
 * one hidden column and two reference columns. Column 6 refers to field COD of table OPERATORI,
 * and column 7 refers to a built-in lookup named DATATYPE. The reference methods throw for every
 * other column, choosing the exception through ZemFormatBase.isValidIndex.
 */
package app.schema2;

final class OperatorColumns implements FieldSchema {

  /**
   * Entry i of each array describes column i. A new column must go into every array at the same
   * position, and getFieldCount must grow with it.
   */
  final DataType[] types = new DataType[] {DataType.NUMERIC,
                                           DataType.NUMERIC,
                                           DataType.NUMERIC,
                                           DataType.CHARACTER,
                                           DataType.DATE,
                                           DataType.NUMERIC,
                                           DataType.CHARACTER,
                                           DataType.CHARACTER};

  final String[] names = new String[] {"IDENTM",
                                       "IDENTI",
                                       "IZGOTVIL",
                                       "NOMER",
                                       "DATE",
                                       "BROJ",
                                       "COD",
                                       "DATATYPE"};

  final int[] lengths = new int[] {4, 4, 1, 6, 10, 2, 3, 3};

  /**
   * REF_TABLE_FIELD at 6 and REF_BUILT_IN at 7 match the only indices the reference methods
   * accept.
   */
  final KeyKind[] keyKinds = new KeyKind[] {KeyKind.KEY,
                                            KeyKind.KEY,
                                            KeyKind.NOT_KEY,
                                            KeyKind.NOT_KEY,
                                            KeyKind.NOT_KEY,
                                            KeyKind.NOT_KEY,
                                            KeyKind.REF_TABLE_FIELD,
                                            KeyKind.REF_BUILT_IN};

  final String[] descriptions = new String[] {"Идентификатор на масив (кад. район)",
                                              "Идентификатор на имот",
                                              "изготвил скицата",
                                              "номер на скицата",
                                              "дата на скицата",
                                              "брой екземпляри",
                                              "Код за достъп на оператора",
                                              "Вид на данните"};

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
    // The referenced field has this column's own name, COD, while getRefTable gives the table
    // OPERATORI.
    if (6 == column) {
      return names[6];
    }
    if (7 == column) {
      return names[7];
    }
    // A column that isValidIndex accepts gets IllegalArgumentException; any other column gets
    // IndexOutOfBoundsException.
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefTable(final int column) {
    if (6 == column) {
      return "OPERATORI";
    }
    if (7 == column) {
      // A built-in lookup is named by the field itself, so table and column are both DATATYPE.
      return names[7];
    }
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public boolean isHidden(final int column) {
    // Only column 2, IZGOTVIL, is hidden. No bound check is made, so an out-of-range index simply
    // returns false.
    return 2 == column;
  }

  @Override
  public int getFieldCount() {
    return 8;
  }

  OperatorColumns() {
    super();
  }

}
