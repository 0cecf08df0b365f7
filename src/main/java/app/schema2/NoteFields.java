/*
 * Holds a fixed eight-column layout as parallel arrays indexed by column position, which the
 * getters read directly. IDENTM, IDENTI and IDENTN carry the KEY kind, and DOCCOD is the one
 * column that references another table, DOCS.
 */
package app.schema2;

final class NoteFields implements FieldSchema {
  /**
   * All five arrays share one column order and must match the count returned by getFieldCount, so
   * adding a column means editing each of them.
   */
  final DataType[] types = new DataType[]{
      DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC, DataType.INTEGER,
      DataType.LONG, DataType.CHARACTER, DataType.DATE, DataType.DATE
  };
  final String[] names = new String[]{
      "IDENTM", "IDENTI", "IDENTN", "NOBEKT", "DOCCOD", "NOTNOMER", "NOTDATE", "REGDATE"
  };
  final int[] lengths = new int[]{
      4, 4, 2, 3, 10, 6, 10, 10
  };
  final KeyKind[] keys = new KeyKind[]{
      KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, KeyKind.NOT_KEY,
      KeyKind.REF_TABLE_FIELD, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY
  };
  final String[] descriptions = new String[]{
      "Идентификатор на масив (кад. район)", "Идентификатор на имот", "Идентификатор на ниско ниво",
      "Номер на обект в сграда", "Код на документа", "Номер на отбелязване в нот. книга за заличаване",
      "Дата на заличаване в нот. книга", "Дата на регистрация"
  };
  /**
   * An index outside 0..7 raises the array's ArrayIndexOutOfBoundsException, which is itself an
   * IndexOutOfBoundsException.
   */
  @Override public String getFieldName(final int index) { return names[index]; }
  @Override public DataType getFieldType(final int index) { return types[index]; }
  @Override public String getFieldTitle(final int index) { return descriptions[index]; }
  @Override public KeyKind getKeyKind(final int index) { return keys[index]; }
  @Override public String getRefColumn(final int index) {
    if (4 == index) return names[4];
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  @Override public String getRefTable(final int index) {
    if (4 == index) return "DOCS";
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  /**
   * Hard-coded rather than derived from names.length, so it must be updated by hand whenever the
   * arrays change.
   */
  @Override public int getFieldCount() { return 8; }
  @Override public boolean isHidden(final int index) { return false; }
}
