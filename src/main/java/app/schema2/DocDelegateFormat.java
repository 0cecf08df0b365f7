package app.schema2;

/**
 * Forwards every call to SchemaRegistry.docSchema. The field is read on each call, so this schema
 * always reports that schema's columns and count.
 */
final class DocDelegateFormat implements FieldSchema {

  @Override
  public String getFieldName(int column) {
    return SchemaRegistry.docSchema.getFieldName(column);
  }

  @Override
  public DataType getFieldType(int column) {
    return SchemaRegistry.docSchema.getFieldType(column);
  }

  @Override
  public String getFieldTitle(int column) {
    return SchemaRegistry.docSchema.getFieldTitle(column);
  }

  @Override
  public KeyKind getKeyKind(int column) {
    return SchemaRegistry.docSchema.getKeyKind(column);
  }

  @Override
  public boolean isHidden(int column) {
    return SchemaRegistry.docSchema.isHidden(column);
  }

  @Override
  public String getRefColumn(int column) {
    return SchemaRegistry.docSchema.getRefColumn(column);
  }

  @Override
  public String getRefTable(int column) {
    return SchemaRegistry.docSchema.getRefTable(column);
  }

  @Override
  public int getFieldCount() {
    return SchemaRegistry.docSchema.getFieldCount();
  }
}
