/*
 * Defines a seven-column layout that mixes its own columns with names and titles copied from
 * ZemFormat2Schema.ogrSchema when an instance is built. Column 0 references POZEMLIMOTI, columns 2
 * and 3 both reference DOCCOD in DOCS, columns 1 and 4 are built-in references, and columns 5 and
 * 6 are the BEG_DATE and END_DATE dates.
 */
package app.schema2;

final class PlotFields implements FieldSchema {
  final DataType[] types = new DataType[]{
      DataType.CHARACTER,
      DataType.INTEGER, DataType.LONG, DataType.LONG,
      DataType.INTEGER, DataType.DATE, DataType.DATE
  };
  /**
   * Reads ogrSchema during construction, so that schema must already be set up or this initializer
   * throws; names 1 to 4 take ogrSchema columns 3 to 6.
   */
  final String[] names = new String[]{
      "IDENT", ZemFormat2Schema.ogrSchema.getFieldName(3), ZemFormat2Schema.ogrSchema.getFieldName(4), ZemFormat2Schema.ogrSchema.getFieldName(5),
      ZemFormat2Schema.ogrSchema.getFieldName(6), "BEG_DATE", "END_DATE"
  };
  final int[] lengths = new int[]{
      20, 3, 10, 10,
      1, 10, 10
  };
  final KeyKind[] keys = new KeyKind[]{
      KeyKind.REF_TABLE_FIELD, KeyKind.REF_BUILT_IN, KeyKind.REF_TABLE_FIELD,
      KeyKind.REF_TABLE_FIELD, KeyKind.REF_BUILT_IN, KeyKind.NOT_KEY, KeyKind.NOT_KEY
  };
  /**
   * Titles are mapped differently from names: column 4 gets its own text, and columns 5 and 6 take
   * ogrSchema titles 7 and 8.
   */
  final String[] descriptions = new String[]{
      "Идентификатор на имот", ZemFormat2Schema.ogrSchema.getFieldTitle(3), ZemFormat2Schema.ogrSchema.getFieldTitle(4),
      ZemFormat2Schema.ogrSchema.getFieldTitle(5), "Състояние на ограничението",
      ZemFormat2Schema.ogrSchema.getFieldTitle(7), ZemFormat2Schema.ogrSchema.getFieldTitle(8)
  };
  @Override public String getFieldName(final int index) { return names[index]; }
  @Override public DataType getFieldType(final int index) { return types[index]; }
  @Override public String getFieldTitle(int index) { return descriptions[index]; }
  @Override public KeyKind getKeyKind(final int index) { return keys[index]; }
  @Override public String getRefColumn(final int index) {
    switch (index) {
      case  0: return "IDENT";
      case  1:
      // A built-in reference reports the column's own name, so index 4 gives the name taken from
      // ogrSchema field 6.
      case  4: return getFieldName(index);
      case  2:
      case  3: return "DOCCOD";
    }
    // an index in range that is not a reference field is an illegal argument
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  @Override public String getRefTable(final int index) {
    switch (index) {
      case  0: return "POZEMLIMOTI";
      case  1: return "TYPESERV";
      case  2:
      case  3: return "DOCS";
      case  4: return "OGRSTATUS";
    }
    if (!ZemFormatBase.isValidIndex(this, index)) throw new IndexOutOfBoundsException();
    throw new IllegalArgumentException();
  }
  @Override public int getFieldCount() { return names.length; }
  @Override public boolean isHidden(final int index) { return false; }
}
