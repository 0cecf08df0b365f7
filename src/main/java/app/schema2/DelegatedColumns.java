/*
 * Exposes the schema held in ZemFormat2Schema.imotiSchema by forwarding each FieldSchema call to
 * it with the column index unchanged. Names, types, bounds and exceptions are therefore exactly
 * that schema's. The static field is read on every call instead of being captured, so it has to be
 * assigned before the first call, and a reassignment takes effect at once.
 */
package app.schema2;

final class DelegatedColumns implements FieldSchema {

  @Override
  public String getFieldName(final int column) {
    return ZemFormat2Schema.imotiSchema.getFieldName(column);
  }

  @Override
  public DataType getFieldType(final int column) {
    return ZemFormat2Schema.imotiSchema.getFieldType(column);
  }

  @Override
  public String getFieldTitle(final int column) {
    return ZemFormat2Schema.imotiSchema.getFieldTitle(column);
  }

  @Override
  public KeyKind getKeyKind(final int column) {
    return ZemFormat2Schema.imotiSchema.getKeyKind(column);
  }

  @Override
  public boolean isHidden(final int column) {
    return ZemFormat2Schema.imotiSchema.isHidden(column);
  }

  @Override
  public String getRefColumn(final int column) {
    return ZemFormat2Schema.imotiSchema.getRefColumn(column);
  }

  @Override
  public String getRefTable(final int column) {
    return ZemFormat2Schema.imotiSchema.getRefTable(column);
  }

  @Override
  public int getFieldCount() {
    return ZemFormat2Schema.imotiSchema.getFieldCount();
  }

  DelegatedColumns() {
    super();
  }

}
