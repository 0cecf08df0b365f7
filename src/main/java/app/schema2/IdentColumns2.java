/*
 * Describes four columns: two character identifiers that both reference IDENT in POZEMLIMOTI,
 * followed by two columns whose names and titles are copied from fields 6 and 7 of
 * ZemFormat2Schema.historySchema. The column count follows the names array, so the other arrays
 * must keep the same length.
 */
package app.schema2;

/**
 * Колони за пренасочване на идентификатора (които започват с IDENT).
 */
final class IdentColumns2 implements FieldSchema {

	final DataType[] types = new DataType[]
			{DataType.CHARACTER, DataType.CHARACTER, DataType.INTEGER, DataType.DATE};
	/**
	 * historySchema is read in these field initialisers, so it must be set before this object is
	 * constructed.
	 */
	final String[] names = new String[]
			{"IDENT1", "IDENT2", ZemFormat2Schema.historySchema.getFieldName(6)
					, ZemFormat2Schema.historySchema.getFieldName(7)};
	final int[] lengths = new int[]{20, 20, 1, 10};
	final String[] descriptions = new String[]
			{"Идентификатор на нов имот", "Идентификатор на стар имот"
					, ZemFormat2Schema.historySchema.getFieldTitle(6)
					, ZemFormat2Schema.historySchema.getFieldTitle(7)};

	@Override
	public String getFieldName(int i) {
		return names[i];
	}

	@Override
	public DataType getFieldType(int i) {
		return types[i];
	}

	@Override
	public String getFieldTitle(int i) {
		return descriptions[i];
	}

	@Override
	public KeyKind getKeyKind(int i) {
		// Indexes 0 and 1, and any negative index, give REF_TABLE_FIELD without reaching the range
		// check.
		if (2 > i) {
			return KeyKind.REF_TABLE_FIELD;
		}
		if (!ZemFormatBase.isValidIndex(this, i)) {
			throw new IndexOutOfBoundsException();
		}
		return KeyKind.NOT_KEY;
	}

	@Override
	public boolean isHidden(int i) {
		return false;
	}

	@Override
	public String getRefColumn(final int i) {
		if (0 == i || 1 == i) {
			return "IDENT";
		}
		// Columns 2 and 3 are not references, so they throw IllegalArgumentException rather than
		// IndexOutOfBoundsException.
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getRefTable(final int i) {
		if (0 == i || 1 == i) {
			return "POZEMLIMOTI";
		}
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getFieldCount() {
		return names.length;
	}
}
