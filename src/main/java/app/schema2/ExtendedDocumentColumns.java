/*
 * Wraps SchemaRegistry.shiftedSchema and inserts one extra DATE column at position count: indexes
 * below 8 go straight to the delegate, index 8 answers with its own values, and larger indexes map
 * to i - 1 in the delegate. For example, index 10 reads delegate column 9, and getFieldCount is
 * one more than the delegate's.
 */
package app.schema2;

/**
 * Колони на делегираната схема с добавено поле DOCDATE на позиция 8; следващите полета се изместват с едно.
 */
final class ExtendedDocumentColumns implements FieldSchema {

	/**
	 * Insertion position; changing it moves the added column and every shifted index with it.
	 */
	final int count = 8;

	@Override
	public String getFieldName(final int i) {
		return (count > i)
				? SchemaRegistry.shiftedSchema.getFieldName(i)
				: (count == i) ? "DOCDATE" : SchemaRegistry.shiftedSchema.getFieldName(i - 1);
	}

	@Override
	public DataType getFieldType(final int i) {
		return (count > i)
				? SchemaRegistry.shiftedSchema.getFieldType(i)
				: (count == i) ? DataType.DATE : SchemaRegistry.shiftedSchema.getFieldType(i - 1);
	}

	@Override
	public String getFieldTitle(final int i) {
		return (count > i)
				? SchemaRegistry.shiftedSchema.getFieldTitle(i)
				: (count == i) ? "Дата на сключване на договора" : SchemaRegistry.shiftedSchema.getFieldTitle(i - 1);
	}

	@Override
	public KeyKind getKeyKind(final int i) {
		return (count > i)
				? SchemaRegistry.shiftedSchema.getKeyKind(i)
				: (count == i) ? KeyKind.NOT_KEY : SchemaRegistry.shiftedSchema.getKeyKind(i - 1);
	}

	@Override
	public String getRefColumn(final int i) {
		if (count > i) {
			return SchemaRegistry.shiftedSchema.getRefColumn(i);
		}
		// The inserted column is not a reference, so asking for its referenced column or table is
		// an error.
		if (count == i) {
			throw new IllegalArgumentException();
		}
		return SchemaRegistry.shiftedSchema.getRefColumn(i - 1);
	}

	@Override
	public String getRefTable(final int i) {
		if (count > i) {
			return SchemaRegistry.shiftedSchema.getRefTable(i);
		}
		if (count == i) {
			throw new IllegalArgumentException();
		}
		return SchemaRegistry.shiftedSchema.getRefTable(i - 1);
	}

	@Override
	public int getFieldCount() {
		return 1 + SchemaRegistry.shiftedSchema.getFieldCount();
	}
	@Override
	public boolean isHidden(final int i) {
		return false;
	}
}
