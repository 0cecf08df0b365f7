/*
 * Seven-column schema whose arrays are filled by the constructor. Fields 0-2 are marked KEY, and
 * field 4 (DOCCOD) is the only reference, pointing to the DOCCOD column of table DOCS. Field 3
 * (TYPE) is reported as hidden.
 */
package app.schema2;

final class DocumentColumnSchema implements FieldSchema {
	@Override
	public int		getFieldCount	()	{return 7;}

	@Override
	public DataType	getFieldType	(int field_id)	{return types[field_id];}
	@Override
	public KeyKind	getKeyKind		(int field_id)	{return keys[field_id];}
	@Override
	public boolean	isHidden		(int field_id)	{return 3 == field_id;}

	@Override
	public String	getFieldName	(int field_id)	{return names[field_id];}
	@Override
	public String	getFieldTitle	(int field_id)	{return descriptions[field_id];}

	@Override
	public String	getRefColumn(int field_id) {
		// names[4] is DOCCOD, so the referenced column carries the same name as the local field.
		if(4 == field_id) return names[4];
		// A valid id without a reference gets IllegalArgumentException, and an id rejected by
		// isValidIndex gets IndexOutOfBoundsException.
		if(ZemFormatBase.isValidIndex(this, field_id)) {
			throw new IllegalArgumentException();
		} else {
			throw new IndexOutOfBoundsException();
		}
	}
	@Override
	public String	getRefTable(int field_id) {
		if(4 == field_id) return "DOCS";
		if(ZemFormatBase.isValidIndex(this, field_id)) {
			throw new IllegalArgumentException();
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	final DataType[] types;
	final String[] names;
	final int[] lengths;
	final KeyKind[] keys;
	final String[] descriptions;

	DocumentColumnSchema() {
		final KeyKind nk = KeyKind.NOT_KEY;
		final DataType i = DataType.NUMERIC;
		types = new DataType[]{i, i, i, DataType.CHARACTER, DataType.LONG, DataType.CHARACTER, DataType.DATE};
		names = new String[]{"IDENTM", "IDENTI", "IDENTN", "TYPE", "DOCCOD", "NEWCOD", "REGDATE"};
		// Widths align with names, e.g. TYPE is 1 wide and DOCCOD 10.
		lengths = new int[]{4, 4, 2, 1, 10, 9, 10};
		keys = new KeyKind[]{KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, nk, KeyKind.REF_TABLE_FIELD, nk, nk};
		descriptions = new String[]{
				"Идентификатор на масив (кад. район)",
				"Идентификатор на имот",
				"Идентификатор на сграда (ниско ниво)",
				"Тип на промяната",
				"Код на документа",
				"Нов код на реквизита",
				"Дата на регистрация",
		};
	}
}
