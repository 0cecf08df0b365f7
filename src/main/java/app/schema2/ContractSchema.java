/*
 * Maps the 16 indexes onto the base contract schema dogovoriSchema by shifting the index, and
 * answers the added fields itself. The methods share one layout. Indexes 0-5 pass through
 * unchanged, 8-9 map to base 6-7, and 14-15 map to base 8-9. Any index outside 0-15 throws
 * IndexOutOfBoundsException, and any index without a reference target throws
 * IllegalArgumentException. Changing the position of an added field means changing every switch
 * and getFieldCount together.
 */
package app.schema2;

/**
 * Contract fields: the base contract schema's fields with the extension
 * and termination fields interleaved at indexes 6, 7 and 10 to 13.
 */
final class ContractSchema implements FieldSchema {

  @Override
  public String getFieldName(int fieldIndex) {
    switch (fieldIndex) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      // There is no shift here, because no added field comes before index 6.
      return ZemFormat2Schema.dogovoriSchema.getFieldName(fieldIndex);
    case 6: return "DOCCOD1";
    case 7: return "DOCCOD2";
    case 8:
    case 9:
      // The two added fields at 6 and 7 come before this band, so index 8 reads base field 6 and
      // index 9 reads base field 7.
      return ZemFormat2Schema.dogovoriSchema.getFieldName(fieldIndex - 2);
    case 10: return "CONTDATE";
    case 11: return "STOPDATE";
    case 12: return "REGNO";
    case 13: return "VIDDOG";
    case 14:
    case 15:
      // Six added fields (6, 7 and 10-13) come before this band, so index 14 reads base field 8
      // and index 15 reads base field 9.
      return ZemFormat2Schema.dogovoriSchema.getFieldName(fieldIndex - 6);
    default:
      throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public DataType getFieldType(int fieldIndex) {
    switch (fieldIndex) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      return ZemFormat2Schema.dogovoriSchema.getFieldType(fieldIndex);
    case 6:
    case 7:
      return DataType.LONG;
    case 8:
    case 9:
      return ZemFormat2Schema.dogovoriSchema.getFieldType(fieldIndex - 2);
    case 10:
    case 11:
      return DataType.DATE;
    case 12:
    case 13:
      return DataType.CHARACTER;
    case 14:
    case 15:
      return ZemFormat2Schema.dogovoriSchema.getFieldType(fieldIndex - 6);
    default:
      throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public String getFieldTitle(int fieldIndex) {
    switch (fieldIndex) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      return ZemFormat2Schema.dogovoriSchema.getFieldTitle(fieldIndex);
    case 6: return "Код на документа за продължаване";
    case 7: return "Код на документа за прекратяване";
    case 8:
    case 9:
      return ZemFormat2Schema.dogovoriSchema.getFieldTitle(fieldIndex - 2);
    case 10: return "Дата на продължаване";
    case 11: return "Дата на прекратяване";
    case 12: return "Рег. Номер в ОСЗГ";
    case 13: return "вид на договора – по номенкл.";
    case 14:
    case 15:
      return ZemFormat2Schema.dogovoriSchema.getFieldTitle(fieldIndex - 6);
    default:
      throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public KeyKind getKeyKind(int fieldIndex) {
    switch (fieldIndex) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      return ZemFormat2Schema.dogovoriSchema.getKeyKind(fieldIndex);
    case 6:
    case 7:
      // Both added document codes reference a field in another table. getRefTable and getRefColumn
      // below answer for them.
      return KeyKind.REF_TABLE_FIELD;
    case 8:
    case 9:
      return ZemFormat2Schema.dogovoriSchema.getKeyKind(fieldIndex - 2);
    case 10:
    case 11:
    case 12:
    case 13:
      return KeyKind.NOT_KEY;
    case 14:
    case 15:
      return ZemFormat2Schema.dogovoriSchema.getKeyKind(fieldIndex - 6);
    default:
      throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public String getRefColumn(int fieldIndex) {
    // Only indexes 4 to 7 have a reference target. Every other index throws
    // IllegalArgumentException, including indexes outside 0-15, rather than
    // IndexOutOfBoundsException.
    switch (fieldIndex) {
    case 4:
      return ZemFormat2Schema.dogovoriSchema.getRefColumn(fieldIndex);
    case 5:
    case 6:
    case 7:
      // The extension and termination codes reuse base field 5's reference column, and getRefTable
      // points all three at DOCS.
      return ZemFormat2Schema.dogovoriSchema.getRefColumn(5);
    default:
      throw new IllegalArgumentException();
    }
  }

  @Override
  public String getRefTable(int fieldIndex) {
    switch (fieldIndex) {
    case 4:
      // The table is named here rather than asked from the base schema. The column still comes
      // from the base schema.
      return "PERSONS";
    case 5:
    case 6:
    case 7:
      return "DOCS";
    default:
      throw new IllegalArgumentException();
    }
  }

  @Override
  public int getFieldCount() {
    // Ten base fields (0-9) plus six added fields. This must agree with the highest case in each
    // switch.
    return 16;
  }

  @Override
  public boolean isHidden(int fieldIndex) {
    return false;
  }

}
