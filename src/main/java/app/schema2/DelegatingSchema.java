/*
 * Forwards every field query, including the field count and any index checking, to the shared
 * ZemFormat2Schema.restrictionsSchema instance, so its answers and errors are the ones callers
 * see.
 */
package app.schema2;

/**
 * Delegates to ZemFormat2Schema.restrictionsSchema; no field is hidden.
 */
final class DelegatingSchema implements FieldSchema {
  @Override
  public DataType getFieldType(int fieldIndex) {
    return ZemFormat2Schema.restrictionsSchema.getFieldType(fieldIndex);
  }

  @Override
  public String getFieldName(int fieldIndex) {
    return ZemFormat2Schema.restrictionsSchema.getFieldName(fieldIndex);
  }

  @Override
  public String getFieldTitle(int fieldIndex) {
    return ZemFormat2Schema.restrictionsSchema.getFieldTitle(fieldIndex);
  }

  @Override
  public KeyKind getKeyKind(int fieldIndex) {
    return ZemFormat2Schema.restrictionsSchema.getKeyKind(fieldIndex);
  }

  @Override
  public String getRefColumn(int fieldIndex) {
    return ZemFormat2Schema.restrictionsSchema.getRefColumn(fieldIndex);
  }

  @Override
  public String getRefTable(int fieldIndex) {
    return ZemFormat2Schema.restrictionsSchema.getRefTable(fieldIndex);
  }

  @Override
  public int getFieldCount() {
    return ZemFormat2Schema.restrictionsSchema.getFieldCount();
  }

  @Override
  public boolean isHidden(int fieldIndex) {
    // isHidden is answered locally and is not forwarded, so a hidden flag on restrictionsSchema
    // never shows through here.
    return false;
  }

}
