/*
 * Twelve-column schema built from parallel arrays in the constructor. Some names and the first
 * title are borrowed from other static schemas, so linked columns share their names. Key kinds are
 * decided in a switch: field 0 is the key, field 1 a built-in reference to VFUNC, and fields 2 and
 * 11 table references to ULIC and ZAPODOBR. The two reference getters answer only for fields 1, 2
 * and 11 and throw for the rest.
 */
package app.schema2;

final class BuildingColumnSchema implements FieldSchema {
	@Override
	public int getFieldCount(){return names.length;}
	@Override
	public DataType	getFieldType	(int field_id)	{return types[field_id];}
	@Override
	public KeyKind	getKeyKind		(int field_id)	{
		switch(field_id){
			case 0:
				return KeyKind.KEY;
			case 1:
				return KeyKind.REF_BUILT_IN;
			case 2:
			case 11:
				return KeyKind.REF_TABLE_FIELD;
			default:
				// Ids not named in the switch are NOT_KEY only when ZemFormatBase.isValidIndex
				// accepts them; otherwise IndexOutOfBoundsException.
				if(ZemFormatBase.isValidIndex(this, field_id)) {
					return KeyKind.NOT_KEY;
				}else {
					throw new IndexOutOfBoundsException();
				}
		}
	}
	@Override
	public boolean	isHidden		(int field_id)	{return false;}

	@Override
	public String	getFieldName	(int field_id)	{return names[field_id];}
	@Override
	public String	getFieldTitle	(int field_id)	{return descriptions[field_id];}

	@Override
	public String	getRefColumn(int field_id) {
		switch(field_id){
			case 1:
				return "VFUNC";
			case 2:
				// Fields 2 and 11 point to a column with the same name as the local field, because
				// those names are taken from ulicSchema and easementSchema field 0.
				return names[2];
			case 11:
				return names[11];
			default:
				if(ZemFormatBase.isValidIndex(this, field_id)) {
					throw new IllegalArgumentException();
				}else {
					throw new IndexOutOfBoundsException();
				}
		}
	}
	@Override
	public String	getRefTable(int field_id) {
		switch(field_id){
			case 1:
				return "VFUNC";
			case 2:
				return "ULIC";
			case 11:
				return "ZAPODOBR";
			default:
				if(ZemFormatBase.isValidIndex(this, field_id)) {
					throw new IllegalArgumentException();
				}else {
					throw new IndexOutOfBoundsException();
				}
		}
	}

	final DataType[] types;
	final String[] names;
	final int[] lengths;
	final String[] descriptions;

	BuildingColumnSchema() {

		types = new DataType[]{
			DataType.CHARACTER, 	DataType.INTEGER, 	DataType.LONG, 		DataType.CHARACTER, 	DataType.CHARACTER,  DataType.CHARACTER, 	DataType.CHARACTER, DataType.CHARACTER, 	DataType.NUMERIC, 		DataType.INTEGER, 	DataType.CHARACTER, DataType.INTEGER
		};
		// Entries 2, 6, 7 and 11 are read from other static schemas while this constructor runs,
		// so those schemas must already exist at that moment.
		names = new String[]{
				"IDENT",
				"PREDN",
				ZemFormat2Schema.ulicSchema.getFieldName(0),
				"ADDRNUM",
				"ADDRBLK",
				"ADDRWH",
				CadFormatV1.personsColumns.getFieldName(9),
				CadFormatV1.personsColumns.getFieldName(10),
				"PLDOC",
				"BRET",
				"DOPS",
				CadFormat.easementSchema.getFieldName(0),
		};
		lengths = new int[]{
				17,
				3,
				5,
				4,
				4,
				4,
				4,
				4,
				11,
				2,
				30,
				4,
		};
		// The first title is reused from CadFormat.rightsSchema field 0, so it follows any change
		// made there.
		descriptions = new String[]{
				CadFormat.rightsSchema.getFieldTitle(0),
				"Предназначение",
				"Адрес - улица, кв., ж.к.",
				"Адрес - №",
				"Адрес - бл.",
				"Адрес - вх.",
				"Адрес - ет.",
				"Адрес - ап.",
				"Площ по документ",
				"Брой етажи",
				"Вид и площ на части от общите помещения, неразделна част от обекта",
				"Код на последната заповед за одобряване",
			};
	}
}
