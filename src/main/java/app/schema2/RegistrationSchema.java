/*
 * The three index bands are shared by every getter. Field 17 maps to docsSchema field 17 - 9 = 8,
 * because nine local registration fields sit between the two docsSchema ranges. getFieldCount adds
 * nine to docsSchema's count, so index 17 is valid only when docsSchema has nine fields. The
 * reference queries answer only for 0-7.
 */
package app.schema2;

/**
 * Fields 0-7 come from the documents schema, 8-16 are the registration
 * fields below, and field 17 is the documents schema's field 8.
 */
final class RegistrationSchema implements FieldSchema {
  final String[] fieldNames = new String[] { "SLUJBA", "WHREGNO", "DOCDATE1",
      "ACTNOMER", "DOCTOM1", "DOCDEL1", "DELOGOD", "DOCTOM2",
      "DOCSTR" };
  final DataType[] fieldTypes = new DataType[] {
      DataType.CHARACTER, DataType.CHARACTER, DataType.DATE,
      DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER,
      DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER };
  final String[] fieldDescriptions = new String[] {
      "Служба по вписванията (СВ)",
      "Вх. Рег. Номер в СВ",
      "Дата на регистрация в СВ",
      "Номер на акта в СВ",
      "Том на документа в СВ",
      "Дело на документа в СВ",
      "Година на делото",
      "Том в партидна книга на СВ",
      "Страница в партидна книга на СВ"
  };
  
  @Override
  public String getFieldName(int fieldIndex) {
    // A negative index fails this test, passes the next one and then fails as a negative array
    // index.
    if (fieldIndex >= 0 && 8 > fieldIndex) {
      return ZemFormat2Schema.docsSchema.getFieldName(fieldIndex);
    } else if (17 > fieldIndex) {
      return fieldNames[fieldIndex - 8];
    } else if (17 != fieldIndex) {
      throw new IndexOutOfBoundsException();
    }
    // fieldNames.length is 9, so index 17 reads docsSchema field 8.
    return ZemFormat2Schema.docsSchema.getFieldName(fieldIndex - fieldNames.length);
  }

  @Override
  public DataType getFieldType(int fieldIndex) {
    if (fieldIndex >= 0 && 8 > fieldIndex) {
      return ZemFormat2Schema.docsSchema.getFieldType(fieldIndex);
    } else if (17 > fieldIndex) {
      return fieldTypes[fieldIndex - 8];
    } else if (17 != fieldIndex) {
      throw new IndexOutOfBoundsException();
    }
    return ZemFormat2Schema.docsSchema.getFieldType(fieldIndex - fieldTypes.length);
  }

  @Override
  public String getFieldTitle(int fieldIndex) {
    if (fieldIndex >= 0 && 8 > fieldIndex) {
      return ZemFormat2Schema.docsSchema.getFieldTitle(fieldIndex);
    } else if (17 > fieldIndex) {
      return fieldDescriptions[fieldIndex - 8];
    } else if (17 != fieldIndex) {
      throw new IndexOutOfBoundsException();
    }
    return ZemFormat2Schema.docsSchema.getFieldTitle(fieldIndex - fieldDescriptions.length);
  }

  @Override
  public KeyKind getKeyKind(int fieldIndex) {
    if (fieldIndex >= 0 && 8 > fieldIndex) {
      return ZemFormat2Schema.docsSchema.getKeyKind(fieldIndex);
    } else if (17 == fieldIndex) {
      // This is the same shift as in getFieldName, 17 - 9 = 8, because fieldDescriptions also has
      // nine entries.
      return ZemFormat2Schema.docsSchema.getKeyKind(fieldIndex - fieldDescriptions.length);
    }
    ZemFormatBase.isValidIndex(this, fieldIndex);
    // Indexes 8 to 16 are the local registration fields, and none of them is a key.
    return KeyKind.NOT_KEY;
  }

  @Override
  public String getRefColumn(int fieldIndex) {
    if (fieldIndex >= 0 && 8 > fieldIndex) {
      return ZemFormat2Schema.docsSchema.getRefColumn(fieldIndex);
    }
    // Only 0-7 have references. Field 17 throws here even though getKeyKind takes its kind from
    // docsSchema.
    throw new IllegalArgumentException();
  }

  @Override
  public String getRefTable(int fieldIndex) {
    if (fieldIndex >= 0 && 8 > fieldIndex) {
      return ZemFormat2Schema.docsSchema.getRefTable(fieldIndex);
    }
    throw new IllegalArgumentException();
  }

  @Override
  public int getFieldCount() {
    // Adds the nine local fields; the three local arrays must stay the same length.
    return ZemFormat2Schema.docsSchema.getFieldCount() + fieldNames.length;
  }

  @Override
  public boolean isHidden(int fieldIndex) {
    return false;
  }

}
