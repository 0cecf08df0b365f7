/*
 * Each getter splits the index into three bands. Below 5 it delegates unchanged to
 * CadFormatV4.ownershipColumns, 5 is the inserted area column, and above 5 it reads the ownership
 * column one position lower. The inserted column borrows its name from
 * CadastreFormat2.easementFormat's field 3, is NUMERIC, and has its own title. The key and
 * reference methods treat index 5 and everything after it as plain data with no reference.
 */
package app.schema2;

/**
 * The ownership columns with an extra area column inserted at index 5.
 */
final class PropertyAreaSchema implements FieldSchema {

  @Override
  public String getFieldName(int fieldIndex) {
    // Negative indexes also land in this band, so their range check is left to ownershipColumns.
    if (5 > fieldIndex) {
      return CadFormatV4.ownershipColumns.getFieldName(fieldIndex);
    } else if (5 == fieldIndex) {
      return CadastreFormat2.easementFormat.getFieldName(3);
    } else if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IndexOutOfBoundsException();
    }
    // The inserted column shifts later fields by one. For example, index 6 reads ownership field
    // 5, and the last index (count - 1) reads the last ownership field.
    return CadFormatV4.ownershipColumns.getFieldName(fieldIndex - 1);
  }

  @Override
  public DataType getFieldType(int fieldIndex) {
    if (5 > fieldIndex) {
      return CadFormatV4.ownershipColumns.getFieldType(fieldIndex);
    } else if (5 == fieldIndex) {
      return DataType.NUMERIC;
    } else if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IndexOutOfBoundsException();
    }
    return CadFormatV4.ownershipColumns.getFieldType(fieldIndex - 1);
  }

  @Override
  public String getFieldTitle(int fieldIndex) {
    if (5 > fieldIndex) {
      return CadFormatV4.ownershipColumns.getFieldTitle(fieldIndex);
    } else if (5 == fieldIndex) {
      return "Площ на частта на имота с ограничителен режим, кв. м";
    } else if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IndexOutOfBoundsException();
    }
    return CadFormatV4.ownershipColumns.getFieldTitle(fieldIndex - 1);
  }

  @Override
  public KeyKind getKeyKind(int fieldIndex) {
    if (5 > fieldIndex) {
      // Index 5 and every valid index above it share the NOT_KEY answer below, so the inserted
      // column needs no case of its own here.
      return CadFormatV4.ownershipColumns.getKeyKind(fieldIndex);
    } else if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IndexOutOfBoundsException();
    }
    return KeyKind.NOT_KEY;
  }

  @Override
  public String getRefColumn(int fieldIndex) {
    if (5 > fieldIndex) {
      return CadFormatV4.ownershipColumns.getRefColumn(fieldIndex);
    } else if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IndexOutOfBoundsException();
    }
    // A valid index of 5 or more has no reference target.
    throw new IllegalArgumentException();
  }

  @Override
  public String getRefTable(int fieldIndex) {
    if (5 > fieldIndex) {
      return CadFormatV4.ownershipColumns.getRefTable(fieldIndex);
    } else if (!ZemFormatBase.isValidIndex(this, fieldIndex)) {
      throw new IndexOutOfBoundsException();
    }
    throw new IllegalArgumentException();
  }

  @Override
  public int getFieldCount() {
    // The added area column accounts for the extra one.
    return 1 + CadFormatV4.ownershipColumns.getFieldCount();
  }

  @Override
  public boolean isHidden(int fieldIndex) {
    return false;
  }

}
