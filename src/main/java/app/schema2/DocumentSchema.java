/*
 * Describes six fields held in parallel arrays indexed by field position. Field 0 is the NUMERIC
 * key, and fields 1-5 are INTEGER references. Fields 1-3 point at built-in tables that share the
 * field's own name, while 4 and 5 point at the CODMER and ZAPOVEDI tables. The array-backed
 * getters fail with ArrayIndexOutOfBoundsException on a bad index. The type and reference getters
 * check the range through ZemFormatBase.isValidIndex instead.
 */
package app.schema2;

final class DocumentSchema implements FieldSchema {
  final String[] fieldNames = { "PIDENT", "OTR", "NZASTR", "HZASTR", "IDCODMER", "CODZAP"  };
  final int[] fieldLengths = new int[] { 11, 2, 2, 2, 4, 4 };
  /**
   * Each position must line up with fieldNames and the reference switch in getRefTable.
   */
  final KeyKind[] keyTypes = new KeyKind[] {
      KeyKind.KEY,
      KeyKind.REF_BUILT_IN,
      KeyKind.REF_BUILT_IN,
      KeyKind.REF_BUILT_IN,
      KeyKind.REF_TABLE_FIELD,
      KeyKind.REF_TABLE_FIELD
  };
  final String[] fieldDescriptions = new String[] {
      "Номер на контура от регулационния план",
      "Предназначение на територията",
      "Начин на застрояването",
      "Характер на застрояването",
      "Код на общественото мероприятие",
      "Код на заповедта за плана или изменението"
  };
  
  /**
   * Returns the field name.
   */
  @Override
  public String getFieldName(int fieldIndex) {
    return fieldNames[fieldIndex];
  }

  @Override
  public DataType getFieldType(int fieldIndex) {
    // Index 0 is answered before the range check. Every other valid index is an INTEGER reference
    // code.
    if (fieldIndex == 0) {
      return DataType.NUMERIC;
    }
    if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IndexOutOfBoundsException();
    }
    return DataType.INTEGER;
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
    // The key field references nothing, so asking for its column is an argument error rather than
    // a range error.
    if (fieldIndex == 0) {
      throw(new IllegalArgumentException());
    }
    if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IndexOutOfBoundsException();
    }
    // The referenced column carries the same name as the local field. For example, index 4 gives
    // IDCODMER in table CODMER.
    return fieldNames[fieldIndex];
  }

  @Override
  public String getRefTable(int fieldIndex) {
    switch (fieldIndex) {
    case 0: throw(new IllegalArgumentException());
    case 1:
    case 2:
    // The built-in table is named after the field itself. For example, index 1 gives table "OTR".
    case 3: return fieldNames[fieldIndex];
    case 4: return "CODMER";
    case 5: return "ZAPOVEDI";
    default: throw(new IndexOutOfBoundsException());
    }
  }

  @Override
  public int getFieldCount() {
    // All four arrays must keep the same length, which is currently six.
    return fieldNames.length;
  }

  @Override
  public boolean isHidden(int fieldIndex) {
    return false;
  }

}
