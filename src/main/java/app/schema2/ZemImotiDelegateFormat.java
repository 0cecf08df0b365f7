/*
 * Answers every schema query by forwarding it to ZemFormat300.zemImotiSchema. That static field is
 * read on each call, so this schema's columns, count and reference targets always equal that
 * schema's. It holds no state of its own, and a null field makes every call throw
 * NullPointerException.
 */
package app.schema2;

final class ZemImotiDelegateFormat implements FieldSchema {

  @Override
  public String getFieldName(int column) {
    return ZemFormat300.zemImotiSchema.getFieldName(column);
  }

  @Override
  public DataType getFieldType(int column) {
    return ZemFormat300.zemImotiSchema.getFieldType(column);
  }

  @Override
  public String getFieldTitle(int column) {
    return ZemFormat300.zemImotiSchema.getFieldTitle(column);
  }

  @Override
  public KeyKind getKeyKind(int column) {
    return ZemFormat300.zemImotiSchema.getKeyKind(column);
  }

  @Override
  public boolean isHidden(int column) {
    return ZemFormat300.zemImotiSchema.isHidden(column);
  }

  @Override
  public String getRefColumn(int column) {
    return ZemFormat300.zemImotiSchema.getRefColumn(column);
  }

  @Override
  public String getRefTable(int column) {
    return ZemFormat300.zemImotiSchema.getRefTable(column);
  }

  @Override
  public int getFieldCount() {
    return ZemFormat300.zemImotiSchema.getFieldCount();
  }
}
