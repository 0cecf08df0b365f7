/*
 * Holds a ten-column layout as parallel arrays indexed by column position. The first four columns
 * carry the KEY kind, and PERSON and DOCCOD reference the PERSONS and DOCS tables through a column
 * of the same name.
 */
package app.schema2;

final class ObjectFields implements FieldSchema {
  final DataType[] types = new DataType[]{
      DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC, DataType.INTEGER,
      DataType.CHARACTER, DataType.LONG, DataType.DATE, DataType.DATE, DataType.NUMERIC, DataType.DATE
  };
  final String[] names = new String[]{
      "IDENTM", "IDENTI", "IDENTN", "NOBEKT", "PERSON",
      "DOCCOD", "BEGDATE", "ENDDATE", "AREA", "REGDATE"
  };
  /**
   * Per-column length, aligned by position with names; for example, AREA gets 8 and each date gets
   * 10.
   */
  final int[] lengths = new int[]{
      4, 4, 2, 3, 10, 10, 10, 10, 8, 10
  };
  final KeyKind[] keys = new KeyKind[]{
      KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, KeyKind.KEY,
      KeyKind.REF_TABLE_FIELD, KeyKind.REF_TABLE_FIELD, KeyKind.NOT_KEY, KeyKind.NOT_KEY,
      KeyKind.NOT_KEY, KeyKind.NOT_KEY
  };
  final String[] descriptions = new String[]{
      "Идентификатор на масив (кад. район)", "Идентификатор на имот", "Идентификатор на ниско ниво",
      "Номер на обект в сграда", "ЕГН/Булстат на персона", "Код на документа", "Начална дата",
      "Крайна дата", "Площ в дка", "Дата на регистрация"
  };
  /**
   * The array-backed getters throw ArrayIndexOutOfBoundsException for indexes outside 0..9.
   */
  @Override public String getFieldName(final int index) { return names[index]; }
  @Override public DataType getFieldType(final int index) { return types[index]; }
  @Override public String getFieldTitle(final int index) { return descriptions[index]; }
  @Override public KeyKind getKeyKind(final int index) { return keys[index]; }
  @Override public String getRefColumn(final int index) {
    // Each reference column points at the column with the same name in its target table, so index
    // 5 gives DOCCOD in DOCS.
    if (4 == index) return names[4];
    if (5 == index) return names[5];
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  @Override public String getRefTable(final int index) {
    if (4 == index) return "PERSONS";
    if (5 == index) return "DOCS";
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  /**
   * Must equal the length of each array above.
   */
  @Override public int getFieldCount() { return 10; }
  @Override public boolean isHidden(final int index) { return false; }
}
