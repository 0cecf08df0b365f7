/*
 * Fixed seven-column schema held in parallel arrays that the constructor fills. Getters index
 * those arrays directly by field id, so an id outside 0..6 fails on the array access. Field 3 (DL)
 * is the only reference: a built-in one that names DL as both table and column. Asking either
 * reference getter about any other field throws.
 */
package app.schema2;

final class AreaPartColumnSchema implements FieldSchema {
	@Override
	public int		getFieldCount	()				{return 7;}
	@Override
	public DataType	getFieldType	(int field_id)	{return types[field_id];}
	@Override
	public KeyKind	getKeyKind		(int field_id)	{return keys[field_id];}
	@Override
	public boolean	isHidden		(int field_id)	{return false;}

	@Override
	public String	getFieldName	(int field_id)	{return names[field_id];}
	@Override
	public String	getFieldTitle	(int field_id)	{return descriptions[field_id];}

	@Override
	public String	getRefColumn(int field_id) {
		if(field_id == 3) return "DL";

		// A field without a reference gets IllegalArgumentException when
		// ZemFormatBase.isValidIndex accepts the id, and IndexOutOfBoundsException when it rejects
		// it.
		if(ZemFormatBase.isValidIndex(this, field_id)) {
			throw new IllegalArgumentException();
		}else {
			throw new IndexOutOfBoundsException();
		}
	}
	@Override
	public String	getRefTable(int field_id) {
		if(field_id == 3) return "DL";

		if(ZemFormatBase.isValidIndex(this, field_id)) {
			throw new IllegalArgumentException();
		}else {
			throw new IndexOutOfBoundsException();
		}
	}
	final DataType[] types;
	final String[] names;
	/**
	 * Column widths, one per field in the same order as names, e.g. AREA is 8 wide.
	 */
	final int[] lengths;
	final KeyKind[] keys;
	final String[] descriptions;

	AreaPartColumnSchema(){
		final KeyKind nk = KeyKind.NOT_KEY;
		final DataType i = DataType.NUMERIC;
		// The local alias i means NUMERIC here, not integer. Fields 0-2 and 6 (AREA) are NUMERIC,
		// field 3 (DL) CHARACTER, field 4 (OTDEL) INTEGER and field 5 (PODOTDEL) CHARACTER.
		types = new DataType[]{i	, i		, i		, DataType.CHARACTER	, DataType.INTEGER, DataType.CHARACTER,i    };
		names = new String[]{"IDENTM", "IDENTI", "IDENTN", "DL"		, "OTDEL", "PODOTDEL",  "AREA"};
		lengths = new int[]{ 4		, 4		  	, 2	 	, 2			, 4		, 4 		  ,8	  };
		keys = new KeyKind[]{nk, nk, nk, KeyKind.REF_BUILT_IN,nk,nk,nk};
		descriptions = new String[]{
			"Идентификатор на масив (кад. район)",
			"Идентификатор на имот",
			"Идентификатор на ниско ниво",
			"Държавно горско стопанство",
			"Номер на отдел от лесоустройството",
			"Номер на подотдел от лесоустройството",
			"Площ на частта на подотдела в имота, дка"
			};
	}
}
