/*
 * Fifteen-column schema whose types, names, widths, key kinds and titles sit in parallel arrays
 * filled by the constructor. Field 0 is the key, and fields 1 and 4 through 9 are built-in
 * references. getRefColumn simply returns what getRefTable returns, so each reference names a
 * table and a column with the same string.
 */
package app.schema2;

final class ParcelColumnSchema implements FieldSchema {
	@Override
	public int		getFieldCount	()				{return 15;}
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
		return getRefTable(field_id);
	}
	@Override
	public String getRefTable(int i) {
		switch(i) {
		// Field 4 (VT) maps to VIDT. Fields 1 and 5-9 use their own names, e.g. field 5 gives
		// VIDGORA as both table and column.
		case 4: return "VIDT";
			case 5: case 6: case 7: case 8: case 9:
		case 1:
				return names[i];
		default:
				// Fields 0, 2, 3 and 10-14 have no reference, so they get IllegalArgumentException
				// when isValidIndex accepts them, and IndexOutOfBoundsException otherwise.
				if(ZemFormatBase.isValidIndex(this, i)) {
					throw new IllegalArgumentException();
				}else {
					throw new IndexOutOfBoundsException();
				}
		}
	}

	final DataType[] types;
	final String[] names;
	final int[] lengths;
	final KeyKind[] keys;
	final String[] descriptions;

	ParcelColumnSchema(){
		final KeyKind nk = KeyKind.NOT_KEY;
		// The aliases i, c and n keep the types row aligned with names, e.g. IDENT is n (NUMERIC),
		// DL is c and OTDEL is i.
		final DataType i = DataType.INTEGER;
		final DataType c = DataType.CHARACTER;
		final DataType n = DataType.NUMERIC;
		types = new DataType[]{n	, c			, i		, c,   i,i,i,i,i, i, n,n,n,n,n};
		names = new String[]{ "IDENT",	"DL"	, "OTDEL", "PODOTDEL",  "VT","VIDGORA","VIDPOD", "PROIZHOD", "PREDNA" , "DVID"	, "WASR", "WISO" , "DIAM"  , "ZAPAS", "DOCAREA"};
		lengths= new int[] { 8	 ,  2  			,  4   ,  4		, 	 1 ,  1   ,   2 ,    1   ,  2       , 3   	 , 4    ,  3    ,   3    ,  9    ,  8};
		keys = new KeyKind[] {KeyKind.KEY,
			KeyKind.REF_BUILT_IN, nk, nk, KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN, KeyKind.REF_BUILT_IN, nk, nk, nk, nk, nk};
		descriptions = new String[]{
			"Номер на контур",
			"Държавно горско стопанство",
			"Отдел",
			"Подотдел",
			"Вид територия",
			"Вид гора",
			"Вид подотдел",
			"Произход",
			"Предназначение",
			"Дървесен вид",
			"Възраст в години",
			"Височина в метри",
			"Диаметър в сантиметри",
			"Запас в куб. метри",
			"Площ по документ в ха"
		};

	}
}
