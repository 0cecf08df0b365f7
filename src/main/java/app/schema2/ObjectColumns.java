/*
 * Describes a ten-column object table keyed by columns 0–3, with parallel arrays for types, names,
 * lengths, key kinds and titles sharing each column index. Columns 4, 5 and 6 are the references:
 * 4 and 5 point at the same-named column in PERSONS and DOCS, and 6 at TYPEOGR in a table also
 * named TYPEOGR. Array-backed lookups throw ArrayIndexOutOfBoundsException outside 0–9.
 */
package app.schema2;

final class ObjectColumns implements FieldSchema {

	final DataType[] types = new DataType[]
		{DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC, DataType.INTEGER
					, DataType.CHARACTER, DataType.LONG, DataType.CHARACTER, DataType.CHARACTER
					, DataType.NUMERIC, DataType.DATE};
	final String[] names = new String[]
			{"IDENTM", "IDENTI", "IDENTN", "NOBEKT", "PERSON", "DOCCOD", "TYPE", "SROK", "AREA", "REGDATE"};
	final int[] lengths = new int[]{4, 4, 2, 3, 10, 10, 1, 3, 8, 10};
	/**
	 * Columns 0–3 are all marked KEY; the reference kinds at 4–6 must stay aligned with the
	 * branches in getRefColumn and getRefTable.
	 */
	final KeyKind[] keyKinds = new KeyKind[]
			{KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, KeyKind.REF_TABLE_FIELD
					, KeyKind.REF_TABLE_FIELD, KeyKind.REF_BUILT_IN, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY};
	final String[] descriptions = new String[]{"Идентификатор на масив (кад. район)"
			, "Идентификатор на имот", "Идентификатор на ниско ниво"
			, "Номер на обект в сграда", "ЕГН/Булстат на персона", "Код на документа"
			, "Тип на ограничението", "Срок в години", "Площ в дка", "Дата на регистрация"};

	@Override
	public String getFieldName(final int i) {
		return names[i];
	}

	@Override
	public DataType getFieldType(final int i) {
		return types[i];
	}

	@Override
	public String getFieldTitle(final int i) {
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
		if (4 == i) {
			return names[4];
		}
		if (5 == i) {
			return names[5];
		}
		if (6 == i) {
			return "TYPEOGR";
		}
		// Columns 0–3 and 7–9 that isValidIndex accepts are not references and throw
		// IllegalArgumentException.
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getRefTable(final int i) {
		if (4 == i) {
			return "PERSONS";
		}
		if (5 == i) {
			return "DOCS";
		}
		if (6 == i) {
			return "TYPEOGR";
		}
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getFieldCount() {
		return 10;
	}
}
