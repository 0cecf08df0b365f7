/*
 * Forwards every FieldSchema query, with the same index, to the static
 * ZemFormat2Schema.remarksSchema, including isHidden. Visibility, references and field count
 * therefore match that schema, and its exceptions for invalid indexes pass through unchanged.
 */
package app.schema2;

final class SchemaDelegateT implements FieldSchema {
	
	SchemaDelegateT() {
		super();
	}

	@Override
	public String getFieldName(int index) {
		return ZemFormat2Schema.remarksSchema.getFieldName(index);
	}

	@Override
	public DataType getFieldType(int index) {
		return ZemFormat2Schema.remarksSchema.getFieldType(index);
	}

	@Override
	public String getFieldTitle(int index) {
		return ZemFormat2Schema.remarksSchema.getFieldTitle(index);
	}

	@Override
	public KeyKind getKeyKind(int index) {
		return ZemFormat2Schema.remarksSchema.getKeyKind(index);
	}

	@Override
	public boolean isHidden(int index) {
		// Hidden flags come from remarksSchema rather than being fixed to false as in
		// SchemaDelegateS.
		return ZemFormat2Schema.remarksSchema.isHidden(index);
	}

	@Override
	public String getRefColumn(int index) {
		return ZemFormat2Schema.remarksSchema.getRefColumn(index);
	}

	@Override
	public String getRefTable(int index) {
		return ZemFormat2Schema.remarksSchema.getRefTable(index);
	}

	@Override
	public int getFieldCount() {
		return ZemFormat2Schema.remarksSchema.getFieldCount();
	}	
}
