/*
 * Defines a fixed 14-column table schema. Name, display title, data type, length and key kind are
 * held in parallel arrays indexed by column. The plain getters read those arrays directly, so an
 * index outside 0..13 throws ArrayIndexOutOfBoundsException. The two reference getters map only
 * the four reference columns (4, 5, 9, 11) to a target table and column.
 */
package app.schema2;

final class DocumentFormat implements FieldSchema {

  /**
   * All five arrays hold one entry per column, in the same order. getFieldCount takes the count
   * from columnNames alone.
   */
  final String[] columnNames;
  final String[] titles;
  final DataType[] dataTypes;
  final int[] lengths;
  final KeyKind[] keyKinds;

  DocumentFormat() {
    // Every slot from 0 to 13 is set below. Columns 4 and 5 point at fields of other tables, and 9
    // and 11 use REF_BUILT_IN. getRefColumn and getRefTable answer for exactly these four columns.
    keyKinds = new KeyKind[14];
    keyKinds[0] = KeyKind.NOT_KEY;
    keyKinds[1] = KeyKind.NOT_KEY;
    keyKinds[2] = KeyKind.NOT_KEY;
    keyKinds[3] = KeyKind.NOT_KEY;
    keyKinds[5] = keyKinds[4] = KeyKind.REF_TABLE_FIELD;
    keyKinds[6] = KeyKind.NOT_KEY;
    keyKinds[7] = KeyKind.NOT_KEY;
    keyKinds[8] = KeyKind.NOT_KEY;
    keyKinds[9] = KeyKind.REF_BUILT_IN;
    keyKinds[10] = KeyKind.NOT_KEY;
    keyKinds[11] = KeyKind.REF_BUILT_IN;
    keyKinds[13] = keyKinds[12] = KeyKind.NOT_KEY;

    // From index 4 on, the inline labels give the column name instead of the index; for example,
    // DATATYPE is column 9 and PTYPE is column 11.
    columnNames = new String[]{
      /* 0 */ "IDENTM",
      /* 1 */ "IDENTI",
      /* 2 */ "IDENTN",
      /* 3 */ "NOBEKT",
      /* PERSON */ "PERSON",
      /* DOCCOD */ "DOCCOD",
      /* DOCI1 */ "DOCI1",
      /* DOCI2 */ "DOCI2",
      /* DOCAREA */ "DOCAREA",
      /* DATATYPE */ "DATATYPE",
      /* WNOMER */ "WNOMER",
      /* PTYPE */ "PTYPE",
      /* ENDDATE */ "ENDDATE",
      /* REGDATE */ "REGDATE",
    };

    // Display titles, aligned by index with columnNames.
    titles = new String[]{
      /* 0 */ "Идентификатор на масив (кад. район)",
      /* 1 */ "Идентификатор на имот",
      /* 2 */ "Идентификатор на низко ниво",
      /* 3 */ "Номер на обект в сграда",
      /* PERSON */ "ЕГН/БУЛСТАТ, име на собственик",
      /* DOCCOD */ "Код на документа",
      /* DOCI1 */ "Идеална част - числител (>0 е дроб, -1 е %, а -2 е площ)",
      /* DOCI2 */ "Идеална част - знаменател",
      /* DOCAREA */ "Площ по документ",
      /* DATATYPE */ "Вид на данните",
      /* WNOMER */ "Вх.No на преписка по ЗСПЗЗ/ЗВСГЗГФ",
      /* PTYPE */ "Начин на придобиване",
      /* ENDDATE */ "Дата на закриване",
      /* REGDATE */ "Дата на регистрация",
    };

    dataTypes = new DataType[]{
      /* 0 */ DataType.NUMERIC,
      /* 1 */ DataType.NUMERIC,
      /* 2 */ DataType.NUMERIC,
      /* 3 */ DataType.INTEGER,
      /* PERSON */ DataType.CHARACTER,
      /* DOCCOD */ DataType.LONG,
      /* DOCI1 */ DataType.INTEGER,
      /* DOCI2 */ DataType.NUMERIC,
      /* DOCAREA */ DataType.NUMERIC,
      /* DATATYPE */ DataType.CHARACTER,
      /* WNOMER */ DataType.CHARACTER,
      /* PTYPE */ DataType.CHARACTER,
      /* ENDDATE */ DataType.DATE,
      /* REGDATE */ DataType.DATE,
    };

    // Lengths per column, aligned by index with columnNames.
    lengths = new int[]{
      /* 0 */ 4,
      /* 1 */ 4,
      /* 2 */ 2,
      /* 3 */ 3,
      /* PERSON */ 10,
      /* DOCCOD */ 10,
      /* DOCI1 */ 3,
      /* DOCI2 */ 6,
      /* DOCAREA */ 8,
      /* DATATYPE */ 3,
      /* WNOMER */ 6,
      /* PTYPE */ 2,
      /* ENDDATE */ 10,
      /* REGDATE */ 10,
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
    // For example, column 5 returns getFieldName(5), which is "DOCCOD", and column 4 refers to
    // column PERSON of table PERSONS. Column 9 returns its own name, DATATYPE, which getRefTable
    // also returns as the table name.
    switch (column) {
      case 4:
        return "PERSON";
      case 5:
        return getFieldName(column);
      case 9:
        return columnNames[9];
      case 11:
        return "TYPRAZP";

    }
    // a valid column without a reference is a caller error, anything else is out of range
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String getRefTable(int column) {
    // This must list the same four columns as getRefColumn, so any column that has a reference
    // column also has a reference table; getRefTable(5) gives "DOCS".
    switch (column) {
      case 4:
        return "PERSONS";
      case 5:
        return "DOCS";
      case 9:
        return columnNames[9];
      case 11:
        return "TYPRAZP";

    }
    if (ZemFormatBase.isValidIndex(this, column)) {
      throw new IllegalArgumentException();
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public int getFieldCount() {
    // The count comes from columnNames, so the other arrays must be the same length, or the last
    // indexes fail in their getters.
    return columnNames.length;
  }
}
