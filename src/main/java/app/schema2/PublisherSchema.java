/*
 * Describes a two-column publisher table of CHARACTER columns: DOCIZD, the key, and IME. No column
 * references another table.
 */
package app.schema2;

final class PublisherSchema implements FieldSchema {

	final String[] columnNames =
		{ "DOCIZD", "IME" };

	final String[] descriptions =
	{

		"Код на издател",
		"Име на издател"
	};
	
	@Override
	public String getFieldName(int index) {
		return columnNames[index];
	}

	@Override
	public DataType getFieldType(int index) {
		// The type is the same for every column, so the index is checked only to reject positions
		// that ZemFormatBase.isValidIndex refuses.
		if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			return DataType.CHARACTER;
	}

	@Override
	public String getFieldTitle(int index) {
		return descriptions[index];
	}

	@Override
	public int getFieldCount() {
		return 2;
	}

	@Override
	public boolean isHidden(int index) {

		return false;
	}

	@Override
	public KeyKind getKeyKind(int index) {
		
		if(0 == index)
			return KeyKind.KEY;
		else if(1 == index)
			return KeyKind.NOT_KEY;
		else
			throw new IndexOutOfBoundsException();
	}
	
	@Override
	public String getRefColumn(int index) {
		
		// No column has a reference, so this method and getRefTable never return: valid indexes
		// raise IllegalArgumentException and invalid ones IndexOutOfBoundsException.
		if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			throw new IllegalArgumentException();
	}

	@Override
	public String getRefTable(int index) {
		if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			throw new IllegalArgumentException();
	}
}
