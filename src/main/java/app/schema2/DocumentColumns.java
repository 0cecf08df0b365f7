/*
 * Describes a nine-column document table from parallel arrays indexed by column position, where
 * the entry at one index in each array belongs to the same column. Name, type, title and key-kind
 * lookups index the arrays directly, so an index outside 0–8 throws
 * ArrayIndexOutOfBoundsException, and only columns 1 and 7 answer the reference lookups.
 */
package app.schema2;

/**
 * Колони, описващи документи.
 */
final class DocumentColumns implements FieldSchema {

	/**
	 * Each array must keep the nine entries that getFieldCount reports; adding a column means
	 * inserting into every array at the same position.
	 */
	final DataType[] types = new DataType[]
			{DataType.LONG, DataType.CHARACTER, DataType.CHARACTER, DataType.DATE
			, DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER, DataType.DATE};
	final String[] names = new String[]
			{"DOCCOD", "DOCVID", "DOCNOM", "DOCDATE", "DOCTOM", "DOCREG", "DOCDEL", "DOCIZD", "REGDATE"};
	final int[] lengths = new int[]{10, 4, 6, 10, 12, 6, 6, 2, 10};
	/**
	 * Column 0 is the key, column 1 refers to a built-in table and column 7 to a table field,
	 * matching the branches in getRefColumn and getRefTable.
	 */
	final KeyKind[] keyKinds = new KeyKind[]
			{KeyKind.KEY, KeyKind.REF_BUILT_IN, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY
					, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.REF_TABLE_FIELD, KeyKind.NOT_KEY};
	final String[] descriptions = new String[]
			{"Код на документа", "Вид на документа", "Номер на документа", "Дата на документа"
					, "Том на документа", "Регистър на документа в нотариата"
					, "Дело на документа в нотариата", "Издател", "Дата на регистрация"};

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
	public KeyKind getKeyKind(final int i) {
		return keyKinds[i];
	}

	@Override
	public boolean isHidden(int i) {
		return false;
	}

	@Override
	public String getRefColumn(final int i) {
		if (1 == i) {
			return names[1];
		}
		if (7 == i) {
			return names[7];
		}
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getRefTable(final int i) {
		// For column 1 the table name is the column name, DOCVID, so both reference lookups return
		// the same string.
		if (1 == i) {
			return names[i];
		}
		if (7 == i) {
			return "IZDATELI";
		}
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getFieldCount() {
		return 9;
	}
}
