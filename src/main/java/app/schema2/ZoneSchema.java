/*
 * Describes a four-column district record: the district number as key, the cadastral plan scale,
 * the district name and an order code. Its metadata lives in parallel arrays indexed by column
 * position, and only the order code column references another table.
 */
package app.schema2;

final class ZoneSchema implements FieldSchema
{
	final FieldSchema.DataType[] columnTypes = 
		{ 
				FieldSchema.DataType.INTEGER,  // номер на район
				FieldSchema.DataType.NUMERIC,  // Мащабно число (Скала) на кадас.план
				FieldSchema.DataType.CHARACTER,  // Име (Ime) на район
				FieldSchema.DataType.INTEGER };  // Код на заповедта
	
	final String[] columnNames =
		{  "NOMRAJON", "SCALE", "IMERAJON",  "CODZAP" };
	
	final int[]  columnLengths =
		{  3, 5, 20, 4 };

	final FieldSchema.KeyKind[] keyKinds = { KeyKind.KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.REF_TABLE_FIELD };
		    
	final String[] descriptions =
		{  "Номер на район", "Мащабно число на кадастралния план", "Име на района", "Код на заповедта" };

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

		// Every column is visible, with no bounds check on the index.
		return false;
	}

	@Override
	public String getRefColumn(int index) {
  
		// CODZAP at index 3 references its namesake column in ZAPOVEDI, matching its
		// REF_TABLE_FIELD key kind. Other accepted indexes raise IllegalArgumentException and
		// rejected ones IndexOutOfBoundsException.
		if(3 == index)
			return columnNames[index];
		else if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			throw new IllegalArgumentException();
	}

	@Override
	public String getRefTable(int index) {
		
		if(3 == index)
			return "ZAPOVEDI";
		else if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			throw new IllegalArgumentException();
	}

	@Override
	public KeyKind getKeyKind(int index) {

		return keyKinds[index];
	}		
}
