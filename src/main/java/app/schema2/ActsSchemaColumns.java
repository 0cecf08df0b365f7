/*
 * Exposes the field schema held in ZemFormat300.actsSchema through FieldSchema by forwarding each
 * lookup to it with the same index, except isHidden, which answers on its own.
 */
package app.schema2;

final class ActsSchemaColumns implements FieldSchema {

	@Override
	public String getFieldName(final int i) {
		return ZemFormat300.actsSchema.getFieldName(i);
	}

	@Override
	public DataType getFieldType(final int i) {
		return ZemFormat300.actsSchema.getFieldType(i);
	}

	@Override
	public String getFieldTitle(final int i) {
		return ZemFormat300.actsSchema.getFieldTitle(i);
	}

	/**
	 * The delegate is not consulted here, so no acts column is reported as hidden even if
	 * actsSchema marks one.
	 */
	@Override
	public boolean isHidden(int i) {
		return false;
	}

	@Override
	public KeyKind getKeyKind(final int i) {
		return ZemFormat300.actsSchema.getKeyKind(i);
	}

	@Override
	public String getRefColumn(final int i) {
		return ZemFormat300.actsSchema.getRefColumn(i);
	}

	@Override
	public String getRefTable(final int i) {
		return ZemFormat300.actsSchema.getRefTable(i);
	}

	@Override
	public int getFieldCount() {
		return ZemFormat300.actsSchema.getFieldCount();
	}
}
