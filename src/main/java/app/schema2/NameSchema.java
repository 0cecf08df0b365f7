/*
 * Defines a two-field name table. Its first field reuses the name of field 0 in
 * ZemFormat2Schema.mestnostiSchema and its second is NAME. Titles, field count, key kinds and
 * references are all read from mestnostiSchema at the same index.
 */
package app.schema2;

final class NameSchema implements FieldSchema {
	
	NameSchema() {
	}

	@Override
	public boolean isHidden(int index) {
		return false;
	}

	@Override
	public String getFieldName(int index) {
		
		// Only indexes 0 and 1 are named here; any other index throws IndexOutOfBoundsException,
		// even if mestnostiSchema reports more fields.
		if(0 == index)
			return ZemFormat2Schema.mestnostiSchema.getFieldName(index);
		else if(1 == index)
			return "NAME";
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public FieldSchema.DataType getFieldType(int index) {
		
		if(0 == index)
			return FieldSchema.DataType.INTEGER;
		else if(1 == index)
			return FieldSchema.DataType.CHARACTER;
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getFieldTitle(int index) {
		return ZemFormat2Schema.mestnostiSchema.getFieldTitle(index);
	}

	@Override
	public int getFieldCount() {
		return ZemFormat2Schema.mestnostiSchema.getFieldCount();
	}

	@Override
	public KeyKind getKeyKind(int index) {
		return ZemFormat2Schema.mestnostiSchema.getKeyKind(index);
	}

	@Override
	public String getRefColumn(int index) {
		return ZemFormat2Schema.mestnostiSchema.getRefColumn(index);
	}

	@Override
	public String getRefTable(int index) {
		return ZemFormat2Schema.mestnostiSchema.getRefTable(index);
	}
}
