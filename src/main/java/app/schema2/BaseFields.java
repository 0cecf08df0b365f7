/*
 * Describes a seven-column record layout: column 0 is an IDENT reference into POZEMLIMOTI, columns
 * 1 to 4 are borrowed from ZemFormat2Schema.gorimotiSchema, and columns 5 and 6 are BEG_DATE and
 * END_DATE dates. Each getter tests the index against fixed bounds in sequence, so every later
 * check relies on the smaller indexes having already returned.
 */
package app.schema2;

final class BaseFields implements FieldSchema {
  // fields 1..4 map onto fields 3..6 of the underlying schema
  @Override public String getFieldName(final int index) {
    if (0 == index) return "IDENT";
    // Index 3, for example, answers with the underlying schema's field 5.
    if (5 > index) return ZemFormat2Schema.gorimotiSchema.getFieldName(index + 2);
    if (5 == index) return "BEG_DATE";
    if (6 == index) return "END_DATE";
    throw new IndexOutOfBoundsException();
  }
  @Override public DataType getFieldType(final int index) {
    if (0 == index) return DataType.CHARACTER;
    if (5 > index) return ZemFormat2Schema.gorimotiSchema.getFieldType(index + 2);
    // Indexes 5 and up that ZemFormatBase.isValidIndex accepts are typed as DATE.
    if (ZemFormatBase.isValidIndex(this, index)) return DataType.DATE;
    throw new IndexOutOfBoundsException();
  }
  @Override public String getFieldTitle(final int index) {
    if (0 == index) return "Идентификатор на имот";
    if (5 > index) return ZemFormat2Schema.gorimotiSchema.getFieldTitle(index + 2);
    if (5 == index) return "Дата на регистрация";
    if (6 == index) return "Дата на отрегистрация";
    throw new IndexOutOfBoundsException();
  }
  @Override public KeyKind getKeyKind(final int index) {
    if (0 == index) return KeyKind.REF_TABLE_FIELD;
    if (1 == index) return KeyKind.REF_BUILT_IN;
    if (ZemFormatBase.isValidIndex(this, index)) return KeyKind.NOT_KEY;
    throw new IndexOutOfBoundsException();
  }
  @Override public String getRefColumn(final int index) {
    if (0 == index) return "IDENT";
    // Column 1 is a built-in reference, so the field's own name is reported as both its column and
    // its table.
    if (1 == index) return getFieldName(1);
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  @Override public String getRefTable(final int index) {
    if (0 == index) return "POZEMLIMOTI";
    if (1 == index) return getFieldName(1);
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  @Override public int getFieldCount() { return 7; }
  @Override public boolean isHidden(final int index) { return false; }
}
