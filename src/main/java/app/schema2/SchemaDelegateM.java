/*
 * Presents the schema held in ZemFormat300.niskinivaSchema under a separate FieldSchema type by
 * forwarding every method, with the same index, to that static field. The field is read on each
 * call, so the delegate reflects whatever schema it holds at that moment, and that schema's
 * exceptions pass straight through.
 */
package app.schema2;

final class SchemaDelegateM implements FieldSchema {
	
	SchemaDelegateM() {
		super();
	}

	@Override
	public String getFieldName(int index) {
		return ZemFormat300.niskinivaSchema.getFieldName(index);
	}

	@Override
	public DataType getFieldType(int index) {
		return ZemFormat300.niskinivaSchema.getFieldType(index);
	}

	@Override
	public String getFieldTitle(int index) {
		return ZemFormat300.niskinivaSchema.getFieldTitle(index);
	}

	@Override
	public KeyKind getKeyKind(int index) {
		return ZemFormat300.niskinivaSchema.getKeyKind(index);
	}

	@Override
	public boolean isHidden(int index) {
		return ZemFormat300.niskinivaSchema.isHidden(index);
	}

	@Override
	public String getRefColumn(int index) {
		return ZemFormat300.niskinivaSchema.getRefColumn(index);
	}

	@Override
	public String getRefTable(int index) {
		return ZemFormat300.niskinivaSchema.getRefTable(index);
	}

	@Override
	public int getFieldCount() {
		return ZemFormat300.niskinivaSchema.getFieldCount();
	}	
}
