/*
 * Describes four fields in parallel arrays. Field 0 is the character key, field 1 is a built-in
 * reference to TYPESERV, and fields 2-3 are plain dates. Field 1's name is copied from
 * ZemFormat2Schema.ogrSchema's field 3 when the instance is built, so that schema must already
 * exist at that moment.
 */
package app.schema2;

final class GuardZoneSchema implements FieldSchema {
  /**
   * Position by position: key, zone code, registration date, deregistration date.
   */
  final DataType[] fieldTypes = new DataType[] { DataType.CHARACTER, DataType.INTEGER, DataType.DATE, DataType.DATE  };
  final String[] fieldNames = new String[] { "ZONIZUCKID", ZemFormat2Schema.ogrSchema.getFieldName(3), "BEG_DATE", "END_DATE" };
  final int[] fieldLengths = new int[] { 20, 3, 10, 10 };
  final KeyKind[] keyTypes = new KeyKind[] {
      KeyKind.KEY,
      KeyKind.REF_BUILT_IN,
      KeyKind.NOT_KEY,
      KeyKind.NOT_KEY
  };
  final String[] fieldDescriptions = new String[] {
      "Номер на контур на охранителна зона по ЗУЧК",
      "Охранителна зона по ЗУЧК",
      "Дата на регистрация",
      "Дата на отрегистрация"
  };
  
  @Override
  public String getFieldName(int fieldIndex) {
    return fieldNames[fieldIndex];
  }

  @Override
  public DataType getFieldType(int fieldIndex) {
    return fieldTypes[fieldIndex];
  }

  @Override
  public String getFieldTitle(int fieldIndex) {
    return fieldDescriptions[fieldIndex];
  }

  @Override
  public KeyKind getKeyKind(int fieldIndex) {
    return keyTypes[fieldIndex];
  }

  @Override
  public String getRefColumn(int fieldIndex) {
    if (1 == fieldIndex) {
      // The reference column has the same name as the local field.
      return fieldNames[1];
    }
    // A valid index other than 1 has no reference and throws IllegalArgumentException, while an
    // out-of-range index throws IndexOutOfBoundsException. For example, 2 gives the first and 4
    // gives the second.
    if (ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefTable(int fieldIndex) {
    if (1 == fieldIndex) {
      return "TYPESERV";
    }
    if (ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public int getFieldCount() {
    return fieldNames.length;
  }

  @Override
  public boolean isHidden(int fieldIndex) {
    return false;
  }

}
