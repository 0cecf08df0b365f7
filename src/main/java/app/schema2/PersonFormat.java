/*
 * Defines a fixed 15-column person record: an identifier key in column 0, then a name, an address
 * split into parts, a flag, a subtype and a full address. Like DocumentFormat, it keeps name,
 * title, type, length and key kind in parallel arrays that the getters read directly by column
 * index. The two reference getters map only columns 2, 3, 5 and 12 to a target table and column.
 */
package app.schema2;

final class PersonFormat implements FieldSchema {

  final String[] columnNames;
  final String[] titles;
  final DataType[] dataTypes;
  final int[] lengths;
  final KeyKind[] keyKinds;

  PersonFormat() {
    // Column 0 is the only KEY column. Columns 2, 3 and 12 are REF_BUILT_IN and column 5 is
    // REF_TABLE_FIELD, matching the four cases in the reference getters. Every slot from 0 to 14
    // is assigned.
    keyKinds = new KeyKind[15];
    keyKinds[0] = KeyKind.KEY;
    keyKinds[1] = KeyKind.NOT_KEY;
    keyKinds[3] = keyKinds[2] = KeyKind.REF_BUILT_IN;
    keyKinds[4] = KeyKind.NOT_KEY;
    keyKinds[5] = KeyKind.REF_TABLE_FIELD;
    keyKinds[6] = KeyKind.NOT_KEY;
    keyKinds[7] = KeyKind.NOT_KEY;
    keyKinds[8] = KeyKind.NOT_KEY;
    keyKinds[9] = KeyKind.NOT_KEY;
    keyKinds[10] = KeyKind.NOT_KEY;
    keyKinds[11] = KeyKind.NOT_KEY;
    keyKinds[12] = KeyKind.REF_BUILT_IN;
    keyKinds[14] = keyKinds[13] = KeyKind.NOT_KEY;

    // Column 0 is named PERSON, the same column name that DocumentFormat's column 4 refers to in
    // table PERSONS.
    columnNames = new String[]{
      /* 0 */ "PERSON",
      /* 1 */ "NAME",
      /* 2 */ "NSTATE",
      /* 3 */ "ADDEKNM",
      /* 4 */ "PCOD",
      /* 5 */ "NULIC",
      /* 6 */ "ADDRNUM",
      /* 7 */ "ADDRBLK",
      /* 8 */ "ADDRWH",
      /* 9 */ "ADDRET",
      /* 10 */ "ADDRAP",
      /* 11 */ "FLAG",
      /* 12 */ "SUBTYPE",
      /* 13 */ "WNOMER",
      /* 14 */ "ADDR",
    };

    titles = new String[]{
      /* 0 */ "ЕГН/БУЛСТАТ на собственик",
      /* 1 */ "Име на собственик",
      /* 2 */ "Адрес на собственик - код на страна",
      /* 3 */ "Адрес на собственик - ЕКАТТЕ на населено място",
      /* 4 */ "Адрес на собственик - пощенски код",
      /* 5 */ "Адрес на собственик - код на улица",
      /* 6 */ "Адрес на собственик - номер",
      /* 7 */ "Адрес на собственик - блок",
      /* 8 */ "Адрес на собственик - вход",
      /* 9 */ "Адрес на собственик - етаж",
      /* 10 */ "Адрес на собственик - апартамент",
      /* 11 */ "Флаг за починал собственик",
      /* 12 */ "Вид на субекта ( физ. или ю.лице, чуждестранен гражданин и т.н.)",
      /* 13 */ "Вх.No на преписка по ЗСПЗЗ/ЗВСГЗГФ",
      /* 14 */ "Пълен адрес",
    };

    // FLAG at index 11 is the only BOOLEAN column. The address codes at 3 to 5 are LONG, while
    // house number through apartment (6 to 10) are CHARACTER.
    dataTypes = new DataType[]{
      /* 0 */ DataType.CHARACTER,
      /* 1 */ DataType.CHARACTER,
      /* 2 */ DataType.INTEGER,
      /* 3 */ DataType.LONG,
      /* 4 */ DataType.LONG,
      /* 5 */ DataType.LONG,
      /* 6 */ DataType.CHARACTER,
      /* 7 */ DataType.CHARACTER,
      /* 8 */ DataType.CHARACTER,
      /* 9 */ DataType.CHARACTER,
      /* 10 */ DataType.CHARACTER,
      /* 11 */ DataType.BOOLEAN,
      /* 12 */ DataType.CHARACTER,
      /* 13 */ DataType.CHARACTER,
      /* 14 */ DataType.CHARACTER,
    };

    // Lengths are aligned by index with columnNames; the full address at index 14 is the widest at
    // 40, ahead of NAME at 35.
    lengths = new int[]{
      /* 0 */ 10,
      /* 1 */ 35,
      /* 2 */ 2,
      /* 3 */ 5,
      /* 4 */ 4,
      /* 5 */ 5,
      /* 6 */ 4,
      /* 7 */ 4,
      /* 8 */ 4,
      /* 9 */ 4,
      /* 10 */ 4,
      /* 11 */ 1,
      /* 12 */ 1,
      /* 13 */ 6,
      /* 14 */ 40,
    };
  }

  @Override
  public String getFieldName(int column) {
    return columnNames[column];
  }

  @Override
  public DataType getFieldType(int column) {
    return dataTypes[column];
  }

  @Override
  public String getFieldTitle(int column) {
    return titles[column];
  }

  @Override
  public KeyKind getKeyKind(int column) {
    return keyKinds[column];
  }

  @Override
  public boolean isHidden(int column) {
    return false;
  }

  @Override
  public String getRefColumn(int column) {
    // Columns 2, 5 and 12 return their own names (NSTATE, NULIC, SUBTYPE). Only column 3 names a
    // different target column, EKATTE.
    switch (column) {
      case 2:
        return columnNames[column];
      case 3:
        return "EKATTE";
      case 5:
        return columnNames[column];
      case 12:
        return columnNames[column];
    }
    // a valid column without a reference is a caller error, anything else is out of range
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefTable(int column) {
    // This matches getRefColumn case for case. For column 5 the table is ULIC, which is also a key
    // in CadFormat's schema map. Columns 2 and 12 reuse the column name as the table name; for
    // example, getRefTable(12) returns "SUBTYPE".
    switch (column) {
      case 2:
        return columnNames[column];
      case 3:
        return "EKATTE";
      case 5:
        return "ULIC";
      case 12:
        return columnNames[column];
    }
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public int getFieldCount() {
    // The count comes from columnNames, so adding a column means extending all five arrays
    // together, including the keyKinds size of 15.
    return columnNames.length;
  }
}
