/*
 * Describes a six-column remark record. Its first three numeric columns, IDENTM, IDENTI and
 * IDENTN, together form the key. They are followed by the remark kind, its type and a text column
 * with a length entry of 65. Column 3 (TYPE) is the only one with a reference, resolving to the
 * REMARKSTYPE table, and column 4 (TYPE1) is the only hidden one.
 */
package app.schema2;

final class RemarkSchema implements FieldSchema 
{
	final FieldSchema.DataType[] columnTypes = 
		{ 
				FieldSchema.DataType.NUMERIC, 
				FieldSchema.DataType.NUMERIC, 
				FieldSchema.DataType.NUMERIC, 
				FieldSchema.DataType.CHARACTER, 
				FieldSchema.DataType.CHARACTER, 
				FieldSchema.DataType.CHARACTER  };
	
	
	final String[] columnNames =
		{
				"IDENTM", "IDENTI", "IDENTN",
				"TYPE", "TYPE1", "TEXT"
		};
	
	final int[] columnLengths =
		{  4, 4, 2, 1, 1, 65  };

	final FieldSchema.KeyKind[] keyKinds = { KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY };
	
	final String[] descriptions =
		{	"Идентификатор на масив (кад. район)",
			"Идентификатор на имот",
			"Идентификатор на ниско ниво",
			"Вид на забележката",
			"Тип на забележката",
			"Текст" };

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
		
		// Returns true only for TYPE1; every other index, including out-of-range ones, reports
		// visible.
		return 4 == index;
	}

	@Override
	public KeyKind getKeyKind(int index) {
		
		return keyKinds[index];
	}
	
	@Override
	public String getRefColumn(int index) {
	
		// Index 3 returns its own column name, TYPE. Other indexes raise IllegalArgumentException
		// when isValidIndex accepts them and IndexOutOfBoundsException otherwise.
		if(3 == index)
			return columnNames[3];
		else if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			throw new IllegalArgumentException();
	}

	@Override
	public String getRefTable(int index) {
		
		if(3 == index)
			return "REMARKSTYPE";
		else if(!ZemFormatBase.isValidIndex(this, index))
			throw new IndexOutOfBoundsException();
		else
			throw new IllegalArgumentException();
	}
}
