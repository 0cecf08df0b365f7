/*
 * Describes a two-column key record. IDENT is a numeric column referencing IDENT in the IMOTI
 * table, and OGRP is an integer built-in lookup whose reference table and column are both named
 * OGRP. The arrays are parallel and indexed by column position.
 */
package app.schema2;

final class PropertyKeySchema implements FieldSchema
{
	final FieldSchema.DataType[] columnTypes = 
		{ 
				FieldSchema.DataType.NUMERIC, 
				FieldSchema.DataType.INTEGER };
	final String[] columnNames    = { "IDENT", "OGRP" };
	final int[]    columnLengths  = { 9, 3 };
	final FieldSchema.KeyKind[] keyKinds = { FieldSchema.KeyKind.REF_TABLE_FIELD, FieldSchema.KeyKind.REF_BUILT_IN };
	
	final String[] descriptions  = {
		"Идентификатор на имот", "Тип на ограничението" };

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
	public String getRefColumn(int index) {
	
		// Only indexes 0 and 1 resolve here and in getRefTable; every other index, negative ones
		// included, throws IndexOutOfBoundsException without consulting ZemFormatBase.
		if(0 == index)
			return "IDENT";
		else if(1 == index)
			return columnNames[1];
		else
			throw new IndexOutOfBoundsException();
	}

	@Override
	public String getRefTable(int index) {
		
		if(0 == index)
			return "IMOTI";
		else if(1 == index)
			return columnNames[1];
		else
			throw new IndexOutOfBoundsException();
	}

	@Override
	public boolean isHidden(int index) {

		return false;
	}

	@Override
	public KeyKind getKeyKind(int index) {
		
		return keyKinds[index];
	}	

}
