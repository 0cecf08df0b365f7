/*
 * Answers field name, type, title, key kind, references and field count by forwarding to
 * ZemFormat2Schema.skiciSchema with the column index unchanged. isHidden instead reads
 * ZemFormat2Schema.promeniSchema at the same index.
 */
package app.schema2;

final class DelegatedRegistryColumns implements FieldSchema {

  /**
   * The static fields are read on each call, so they must be assigned before first use; range
   * checks and exceptions are those of the target schema.
   */
  @Override
  public String getFieldName(final int column) {
    return ZemFormat2Schema.skiciSchema.getFieldName(column);
  }

  @Override
  public DataType getFieldType(final int column) {
    return ZemFormat2Schema.skiciSchema.getFieldType(column);
  }

  @Override
  public String getFieldTitle(final int column) {
    return ZemFormat2Schema.skiciSchema.getFieldTitle(column);
  }

  @Override
  public KeyKind getKeyKind(final int column) {
    return ZemFormat2Schema.skiciSchema.getKeyKind(column);
  }

  @Override
  public boolean isHidden(final int column) {
    return ZemFormat2Schema.promeniSchema.isHidden(column);
  }

  @Override
  public String getRefColumn(final int column) {
    return ZemFormat2Schema.skiciSchema.getRefColumn(column);
  }

  @Override
  public String getRefTable(final int column) {
    return ZemFormat2Schema.skiciSchema.getRefTable(column);
  }

  @Override
  public int getFieldCount() {
    return ZemFormat2Schema.skiciSchema.getFieldCount();
  }

  DelegatedRegistryColumns() {
    super();
  }

}
