/*
 * Extends ZemFormat2Schema.docsSchema to ten columns. Columns 0 to 7 come from that schema with a
 * few overrides, and columns 8 and 9 are BEG_DATE and END_DATE dates that are never keys.
 */
package app.schema2;

final class RegistryFields implements FieldSchema {
  @Override public String getFieldName(final int index) {
    if (8 > index) return ZemFormat2Schema.docsSchema.getFieldName(index);
    if (8 == index) return "BEG_DATE";
    if (9 == index) return "END_DATE";
    throw new IndexOutOfBoundsException();
  }
  @Override public DataType getFieldType(final int index) {
    if (7 > index) return ZemFormat2Schema.docsSchema.getFieldType(index);
    // Column 7 keeps the underlying name but is retyped as INTEGER.
    if (7 == index) return DataType.INTEGER;
    if (8 == index || 9 == index) return DataType.DATE;
    throw new IndexOutOfBoundsException();
  }
  @Override public String getFieldTitle(final int index) {
    // These overrides come before the 9 > index test so they win over the docsSchema titles;
    // column 8's title is still read from docsSchema, which must therefore accept index 8.
    if (5 == index) return "Регистър на документа в службата по вписванията";
    if (6 == index) return "Дело на документа в службата по вписванията";
    if (9 > index) return ZemFormat2Schema.docsSchema.getFieldTitle(index);
    if (9 == index) return "Дата на отрегистрация";
    throw new IndexOutOfBoundsException();
  }
  @Override public KeyKind getKeyKind(final int index) {
    if (8 > index) return ZemFormat2Schema.docsSchema.getKeyKind(index);
    if (8 == index || 9 == index) return KeyKind.NOT_KEY;
    throw new IndexOutOfBoundsException();
  }
  @Override public String getRefColumn(final int index) {
    // Reference details for columns 0 to 7 are whatever docsSchema reports, including any
    // exception it throws.
    if (8 > index) return ZemFormat2Schema.docsSchema.getRefColumn(index);
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  @Override public String getRefTable(final int index) {
    if (8 > index) return ZemFormat2Schema.docsSchema.getRefTable(index);
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  @Override public int getFieldCount() { return 10; }
  @Override public boolean isHidden(final int index) { return false; }
}
