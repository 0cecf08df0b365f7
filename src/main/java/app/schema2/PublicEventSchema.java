/*
 * Defines a fixed two-field code table: the INTEGER key IDCODMER and its CHARACTER name IMEMER.
 * The key's title is read from CadastreFormat2.contourFormat's field 4, so the two titles stay
 * identical. The field queries throw IndexOutOfBoundsException for any index other than 0 or 1.
 * The reference queries throw IllegalArgumentException for every index, because neither field
 * references another table.
 */
package app.schema2;

final class PublicEventSchema implements FieldSchema {
  @Override
  public String getFieldName(int fieldIndex) {
    if (fieldIndex == 0) {
      return "IDCODMER";
    } else if (1 == fieldIndex) {
      return "IMEMER";
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public DataType getFieldType(int fieldIndex) {
    if (fieldIndex == 0) {
      return DataType.INTEGER;
    } else if (1 == fieldIndex) {
      return DataType.CHARACTER;
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public String getFieldTitle(int fieldIndex) {
    if (fieldIndex == 0) {
      // Borrowing the title keeps it the same as the one shown for the matching contour field.
      return CadastreFormat2.contourFormat.getFieldTitle(4);
    } else if (1 == fieldIndex) {
      return "Име на общественото мероприятие";
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public KeyKind getKeyKind(int fieldIndex) {
    if (fieldIndex == 0) {
      return KeyKind.KEY;
    } else if (1 == fieldIndex) {
      return KeyKind.NOT_KEY;
    } else {
      throw new IndexOutOfBoundsException();
    }
    
  }

  @Override
  public String getRefColumn(int fieldIndex) {
    throw new IllegalArgumentException();
  }

  @Override
  public String getRefTable(int fieldIndex) {
    throw new IllegalArgumentException();
  }

  @Override
  public int getFieldCount() {
    return 2;
  }

  @Override
  public boolean isHidden(int fieldIndex) {
    return false;
  }

}
