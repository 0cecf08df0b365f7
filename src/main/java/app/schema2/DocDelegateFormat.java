/*
 * Passes every schema query straight to SchemaRegistry.extendedDocSchema and keeps no state of its
 * own.
 */
package app.schema2;

/**
 * Forwards every call to SchemaRegistry.extendedDocSchema. The field is read on each call, so
 * this schema always reports that schema's columns and count.
 */
final class DocDelegateFormat implements FieldSchema {

  @Override
  public String getFieldName(int column) {
    // If extendedDocSchema is still null when a method runs, the call throws NullPointerException.
    return SchemaRegistry.extendedDocSchema.getFieldName(column);
  }

  @Override
  public DataType getFieldType(int column) {
    return SchemaRegistry.extendedDocSchema.getFieldType(column);
  }

  @Override
  public String getFieldTitle(int column) {
    return SchemaRegistry.extendedDocSchema.getFieldTitle(column);
  }

  @Override
  public KeyKind getKeyKind(int column) {
    return SchemaRegistry.extendedDocSchema.getKeyKind(column);
  }

  @Override
  public boolean isHidden(int column) {
    return SchemaRegistry.extendedDocSchema.isHidden(column);
  }

  @Override
  public String getRefColumn(int column) {
    return SchemaRegistry.extendedDocSchema.getRefColumn(column);
  }

  @Override
  public String getRefTable(int column) {
    return SchemaRegistry.extendedDocSchema.getRefTable(column);
  }

  @Override
  public int getFieldCount() {
    // The count also comes from the delegate, so the range of valid column indexes here always
    // matches that schema's range.
    return SchemaRegistry.extendedDocSchema.getFieldCount();
  }
}
