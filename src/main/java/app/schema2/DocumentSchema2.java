/*
 * Describes a fourteen-column record layout using parallel arrays, where position i in each array
 * belongs to column i, and answers FieldSchema queries by indexing into them. Three columns point
 * elsewhere. PERSON and DOCCOD reference the PERSONS and DOCS tables, and DATATYPE is a built-in
 * lookup whose table and column both carry its own name. Out-of-range indexes surface as array
 * index exceptions, except in the two reference methods.
 */
package app.schema2;

final class DocumentSchema2 implements FieldSchema {

	/**
	 * All five arrays must keep the same length and order; getFieldCount reads only columnNames,
	 * so a shorter array would fail on access for its missing positions.
	 */
	final DataType[] columnTypes = 
		{ DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC, DataType.INTEGER, 
				DataType.CHARACTER, DataType.LONG, DataType.INTEGER, DataType.NUMERIC, 
				DataType.NUMERIC, DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER, 
				DataType.DATE, DataType.DATE };
	
	final String[] columnNames =
		{ "IDENTM", "IDENTI", "IDENTN", "NOBEKT", "PERSON","DOCCOD", "DOCI1", "DOCI2", "DOCAREA",
		  "DATATYPE", "WNOMER", "PTYPE", "ENDDATE", "REGDATE" };
		  
	final FieldSchema.KeyKind[] keyKinds = 
		{
				KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, 
				KeyKind.REF_TABLE_FIELD, KeyKind.REF_TABLE_FIELD, KeyKind.NOT_KEY, KeyKind.NOT_KEY, 
				KeyKind.NOT_KEY, KeyKind.REF_BUILT_IN, KeyKind.NOT_KEY, KeyKind.NOT_KEY,
				KeyKind.NOT_KEY, KeyKind.NOT_KEY };
	
	final int[] columnLengths =
		{  4, 4, 2, 3, 10,
		   10, 3, 6, 8,
		   3, 6, 2,
		   10, 10 };

	final String[] descriptions =
	{

		"Идентификатор на масив (кад. район)",
		"Идентификатор на имот",
		"Идентификатор на ниско ниво",
		"Номер на обект в сграда", 
		"ЕГН/БУЛСТАТ на собственик",
		"Код на документа", 
		"Идеална част - числител (>0 е дроб, -1 е %, а -2 е площ)", 
		"Идеална част - знаменател", 
		"Площ по документ",

		"Вид на данните", 
		"Входящ номер",
		"Начин на придобиване",
		"Дата на закриване",
		"Дата на регистрация"
		
	};
	
	@Override
	public String getFieldName(int index) {
		return columnNames[index];
	}

	@Override
	public DataType getFieldType(int index) {
		return columnTypes[index];
	}

	@Override
	public String getFieldTitle(int index) {
		return descriptions[index];
	}

	@Override
	public int getFieldCount() {
		return columnNames.length;
	}

	@Override
	public boolean isHidden(int index) {

		return false;
	}

	@Override
	public KeyKind getKeyKind(int index) {
		
		return keyKinds[index];
	}
	
	@Override
	public String getRefColumn(int index) {
		
		// Only columns 4, 5 and 9 carry references, matching the REF_ entries in keyKinds; any
		// other index that ZemFormatBase.isValidIndex accepts raises IllegalArgumentException,
		// while rejected ones raise IndexOutOfBoundsException.
		if(4 == index || 5 == index || 9 == index)
			return columnNames[index];
		
		if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			throw new IllegalArgumentException();
	}

	@Override
	public String getRefTable(int index) {
		
		if(4 == index)
			return "PERSONS";
		else if(5 == index)
			return "DOCS";
		else if(9 == index)
			return columnNames[9];
		
		if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			throw new IllegalArgumentException();
	}	
}
