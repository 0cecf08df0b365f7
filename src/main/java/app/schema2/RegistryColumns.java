/*
 * Borrows names, titles, key kinds and field count from ZemFormat2Schema.izdateliSchema, but fixes
 * the types locally. It never hides a column and has no reference columns. Both reference methods
 * therefore throw: IllegalArgumentException when ZemFormatBase.isValidIndex accepts the column,
 * IndexOutOfBoundsException otherwise.
 */
package app.schema2;

final class RegistryColumns implements FieldSchema {

  @Override
  public String getFieldName(final int column) {
    return ZemFormat2Schema.izdateliSchema.getFieldName(column);
  }

  @Override
  public DataType getFieldType(final int column) {
    // Only columns 0 and 1 are typed here, which agrees with getFieldCount only while
    // izdateliSchema reports two fields.
    if (0 == column) {
      return DataType.INTEGER;
    }
    if (1 == column) {
      return DataType.CHARACTER;
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getFieldTitle(final int column) {
    return ZemFormat2Schema.izdateliSchema.getFieldTitle(column);
  }

  @Override
  public KeyKind getKeyKind(final int column) {
    return ZemFormat2Schema.izdateliSchema.getKeyKind(column);
  }

  @Override
  public boolean isHidden(final int column) {
    return false;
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
  public int getFieldCount() {
    return ZemFormat2Schema.izdateliSchema.getFieldCount();
  }

  RegistryColumns() {
    super();
  }

}
