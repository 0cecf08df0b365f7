/*
 * Presents ZemFormat2Schema.servSchema unchanged, forwarding each name, type, title, key and
 * reference lookup and the field count on every call. Only isHidden is answered locally, and it
 * always returns false.
 */
package app.schema2;

final class PlotDelegateFields implements FieldSchema {
  @Override public String getFieldName(final int index) { return ZemFormat2Schema.servSchema.getFieldName(index); }
  @Override public DataType getFieldType(final int index) { return ZemFormat2Schema.servSchema.getFieldType(index); }
  @Override public String getFieldTitle(final int index) { return ZemFormat2Schema.servSchema.getFieldTitle(index); }
  @Override public KeyKind getKeyKind(final int index) { return ZemFormat2Schema.servSchema.getKeyKind(index); }
  @Override public String getRefColumn(final int index) { return ZemFormat2Schema.servSchema.getRefColumn(index); }
  @Override public String getRefTable(final int index) { return ZemFormat2Schema.servSchema.getRefTable(index); }
  @Override public int getFieldCount() { return ZemFormat2Schema.servSchema.getFieldCount(); }
  /**
   * Unlike the other properties, this does not consult servSchema, so any column that schema hides
   * is shown here.
   */
  @Override public boolean isHidden(final int index) { return false; }
}
