/*
 * Describes four fields in parallel arrays, with only field 0 as a key. Field 0's name and title
 * are read from CadastreFormat2.districtFormat's field 3 when the instance is built, so they match
 * that schema. The array getters fail on a bad index with ArrayIndexOutOfBoundsException. The
 * reference queries throw IllegalArgumentException for any valid index, because no field
 * references another table, and IndexOutOfBoundsException otherwise.
 */
package app.schema2;

final class RestrictionSchema implements FieldSchema {
  final DataType[] fieldTypes = new DataType[] { DataType.INTEGER, DataType.CHARACTER, DataType.DATE, DataType.CHARACTER  };
  final String[] fieldNames = new String[] { CadastreFormat2.districtFormat.getFieldName(3), "NOMZAP",
      "DATAZAP", "IZDATEL" };
  final int[] fieldLengths = new int[] { 4, 15, 10, 25 };
  final KeyKind[] keyTypes = new KeyKind[] {
      KeyKind.KEY,
      KeyKind.NOT_KEY,
      KeyKind.NOT_KEY,
      KeyKind.NOT_KEY
  };
  final String[] fieldDescriptions = new String[] {
      CadastreFormat2.districtFormat.getFieldTitle(3),
      "Номер на влязлата в сила заповед за одобряване (актуалния документ)",
      "Дата на заповедта",
      "Издател на заповедта"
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
    // isValidIndex decides which exception is thrown. For example, index 2 gives
    // IllegalArgumentException and index 4 gives IndexOutOfBoundsException.
    if (ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefTable(int fieldIndex) {
    if (ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public int getFieldCount() {
    // The count follows fieldNames, so the type, key and title arrays must stay the same length.
    return fieldNames.length;
  }

  @Override
  public boolean isHidden(int fieldIndex) {
    return false;
  }

}
