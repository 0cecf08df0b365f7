/*
 * Describes an eight-column servitude record: two property identifiers, the servitude type, area
 * and width, followed by document number, date and issuer. Types, names, lengths and titles are
 * parallel arrays indexed by column position, while key kinds and references are computed from the
 * index instead of stored.
 */
package app.schema2;

final class ServiceSchema implements FieldSchema {

	final DataType[] columnTypes = 
		{  
				FieldSchema.DataType.NUMERIC, 		// IDENT1	
				FieldSchema.DataType.NUMERIC, 		// IDENT2	
				FieldSchema.DataType.INTEGER, 		// TYPE		
				FieldSchema.DataType.NUMERIC, 		// AREA		
				FieldSchema.DataType.NUMERIC, 		// WIDTH	
				FieldSchema.DataType.CHARACTER,		// NOMDOC	
				FieldSchema.DataType.DATE,			// DATEDOC	
				FieldSchema.DataType.CHARACTER };	// IZDATEL  	
	
	
	final String[] columnNames =
		{ "IDENT1", "IDENT2", "TYPE",  "AREA",    "WIDTH", 	// service relations
		  "NOMDOC", "DATEDOC", "IZDATEL" };			// documents
		  
	final int[] columnLengths =
			{  9, 9, 2, 8, 6,
			  10, 10, 25 };	
	
	final String[] descriptions =
		{	
			"Идентификатор на господстващ имот",
			"Идентификатор на служещ имот",
			"Тип на сервитута",
			"Площ на сервитута",
			"Широчина на сервитута",
			// documents
			"Номер на документ",
			"Дата на документ",
			"Издател на документа"  };
	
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
		
		// TYPE at index 2 is the only built-in reference. Every other valid column is NOT_KEY, so
		// this schema declares no key column, and invalid indexes raise IndexOutOfBoundsException.
		if(2 == index)
			return KeyKind.REF_BUILT_IN;
		else if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			return KeyKind.NOT_KEY;
	}

	@Override
	public String getRefColumn(int index) {
		if(2 == index)
		{
			return columnNames[2];
		}
		else
		{
			if(ZemFormatBase.isValidIndex(this, index))
				throw new IllegalArgumentException();
			else
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public String getRefTable(int index) {
		// Index 2 maps to the SERVTYPE table with TYPE as its column. Other valid indexes raise
		// IllegalArgumentException and invalid ones IndexOutOfBoundsException, the same outcome as
		// getRefColumn.
		if(2 == index)
		{
			return "SERVTYPE";
		}
		else
		{
			if(ZemFormatBase.isValidIndex(this, index))
				throw new IllegalArgumentException();
			else
				throw new IndexOutOfBoundsException();
		}
	}
}
