/*
 * Exposes ZemFormat300.mortgageSchema unchanged. Each lookup, including the field count, is
 * forwarded on every call, so this layout follows that schema, while isHidden answers false for
 * every index without consulting it.
 */
package app.schema2;

final class ObjectDelegateFields implements FieldSchema {
  @Override public String getFieldName(final int index) { return ZemFormat300.mortgageSchema.getFieldName(index); }
  @Override public DataType getFieldType(final int index) { return ZemFormat300.mortgageSchema.getFieldType(index); }
  @Override public String getFieldTitle(final int index) { return ZemFormat300.mortgageSchema.getFieldTitle(index); }
  @Override public KeyKind getKeyKind(final int index) { return ZemFormat300.mortgageSchema.getKeyKind(index); }
  @Override public String getRefColumn(final int index) { return ZemFormat300.mortgageSchema.getRefColumn(index); }
  @Override public String getRefTable(final int index) { return ZemFormat300.mortgageSchema.getRefTable(index); }
  @Override public int getFieldCount() { return ZemFormat300.mortgageSchema.getFieldCount(); }
  /**
   * Hidden status is the one property not taken from mortgageSchema.
   */
  @Override public boolean isHidden(final int index) { return false; }
}
