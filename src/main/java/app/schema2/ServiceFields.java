/*
 * Holds an eleven-column layout as parallel arrays indexed by column position. Two identifier
 * triples, IDENTM1..IDENTN1 and IDENTM2..IDENTN2, all carry the KEY kind, and TYPE and DOCCOD
 * reference SERVTYPE and DOCS through columns of the same name.
 */
package app.schema2;

final class ServiceFields implements FieldSchema {
  final DataType[] types = new DataType[]{
      DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC,
      DataType.NUMERIC, DataType.NUMERIC, DataType.CHARACTER, DataType.NUMERIC,
      DataType.NUMERIC, DataType.LONG, DataType.DATE
  };
  /**
   * Columns 0 to 2 and 3 to 5 share identical descriptions, so only the name suffix 1 or 2 tells
   * the two triples apart.
   */
  final String[] names = new String[]{
      "IDENTM1", "IDENTI1", "IDENTN1", "IDENTM2", "IDENTI2", "IDENTN2",
      "TYPE", "AREA", "WIDTH", "DOCCOD", "REGDATE"
  };
  /**
   * Lengths line up by position with names; for example, TYPE is 2 and AREA is 8.
   */
  final int[] lengths = new int[]{4, 4, 2, 4, 4, 2, 2, 8, 6, 10, 10};
  final KeyKind[] keys = new KeyKind[]{
      KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
      KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, KeyKind.REF_BUILT_IN,
      KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.REF_TABLE_FIELD, KeyKind.NOT_KEY
  };
  final String[] descriptions = new String[]{
      "Идентификатор на масив (кад. район)", "Идентификатор на имот", "Идентификатор на ниско ниво",
      "Идентификатор на масив (кад. район)", "Идентификатор на имот", "Идентификатор на ниско ниво",
      "Тип на сервитута", "Площ в дка", "Широчина в метри", "Код на документа", "Дата на регистрация"
  };
  @Override public String getFieldName(final int index) { return names[index]; }
  @Override public DataType getFieldType(final int index) { return types[index]; }
  @Override public String getFieldTitle(final int index) { return descriptions[index]; }
  @Override public KeyKind getKeyKind(final int index) { return keys[index]; }
  @Override public String getRefColumn(final int index) {
    // Only TYPE at 6 and DOCCOD at 9 are references; any other index that isValidIndex accepts
    // falls through to IllegalArgumentException.
    if (6 == index) return names[6];
    if (9 == index) return names[9];
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  @Override public String getRefTable(final int index) {
    if (6 == index) return "SERVTYPE";
    if (9 == index) return "DOCS";
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  /**
   * Hard-coded to match the arrays' eleven entries.
   */
  @Override public int getFieldCount() { return 11; }
  @Override public boolean isHidden(final int index) { return false; }
}
