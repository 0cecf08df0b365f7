/*
 * Forwards each FieldSchema query, with the same index, to the static
 * ZemFormat2Schema.protocolSchema, so names, types, titles, key kinds, references and field count
 * all come from it.
 */
package app.schema2;

final class SchemaDelegateS implements FieldSchema {
	
	SchemaDelegateS() {
		super();
	}

	@Override
	public String getFieldName(int index) {
		return ZemFormat2Schema.protocolSchema.getFieldName(index);
	}

	@Override
	public DataType getFieldType(int index) {
		return ZemFormat2Schema.protocolSchema.getFieldType(index);
	}

	@Override
	public String getFieldTitle(int index) {
		return ZemFormat2Schema.protocolSchema.getFieldTitle(index);
	}

	@Override
	public KeyKind getKeyKind(int index) {
		return ZemFormat2Schema.protocolSchema.getKeyKind(index);
	}

	@Override
	public String getRefColumn(int index) {
		return ZemFormat2Schema.protocolSchema.getRefColumn(index);
	}

	@Override
	public String getRefTable(int index) {
		return ZemFormat2Schema.protocolSchema.getRefTable(index);
	}

	@Override
	public boolean isHidden(int index) {
		// Unlike the other methods, this one does not consult protocolSchema; every column, at any
		// index, reports visible.
		return false;
	}

	@Override
	public int getFieldCount() {
		return ZemFormat2Schema.protocolSchema.getFieldCount();
	}	
}
