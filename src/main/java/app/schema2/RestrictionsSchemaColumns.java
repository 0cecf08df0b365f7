/*
 * Forwards every FieldSchema lookup, including isHidden, to ZemFormat300.restrictionsSchema and
 * returns its answers, so this class adds no columns or rules of its own and any change to that
 * schema shows up here.
 */
package app.schema2;

final class RestrictionsSchemaColumns implements FieldSchema {

	@Override
	public String getFieldName(final int i) {
		return ZemFormat300.restrictionsSchema.getFieldName(i);
	}

	@Override
	public DataType getFieldType(final int i) {
		return ZemFormat300.restrictionsSchema.getFieldType(i);
	}

	@Override
	public String getFieldTitle(final int i) {
		return ZemFormat300.restrictionsSchema.getFieldTitle(i);
	}

	@Override
	public KeyKind getKeyKind(final int i) {
		return ZemFormat300.restrictionsSchema.getKeyKind(i);
	}

	/**
	 * Unlike the acts wrapper, the hidden flags come from the delegate rather than being forced to
	 * false.
	 */
	@Override
	public boolean isHidden(final int i) {
		return ZemFormat300.restrictionsSchema.isHidden(i);
	}

	@Override
	public String getRefColumn(final int i) {
		return ZemFormat300.restrictionsSchema.getRefColumn(i);
	}

	@Override
	public String getRefTable(final int i) {
		return ZemFormat300.restrictionsSchema.getRefTable(i);
	}

	@Override
	public int getFieldCount() {
		return ZemFormat300.restrictionsSchema.getFieldCount();
	}
}
