/*
 * Describes an eight-column layout: indexes 0–4 take names and types from
 * CadFormat.servitutesSchema and titles from CadastreFormat2.easementFormat, index 5 reuses the
 * first docs field name as a LONG document code, and 6–7 are the BEG_DATE and END_DATE dates.
 * getFieldName and getFieldTitle throw IndexOutOfBoundsException for any index above 7.
 */
package app.schema2;

/**
 * Колони с идентификатор на имот, код на документ и дати на регистрация и отрегистрация.
 */
final class ContractColumns implements FieldSchema {

	@Override
	public String getFieldName(final int i) {
		if (5 > i) {
			return CadFormat.servitutesSchema.getFieldName(i);
		}
		if (5 == i) {
			return ZemFormat2Schema.docsSchema.getFieldName(0);
		}
		if (6 == i) {
			return "BEG_DATE";
		}
		if (7 != i) {
			throw new IndexOutOfBoundsException();
		}
		return "END_DATE";
	}

	@Override
	public DataType getFieldType(final int i) {
		if (5 > i) {
			return CadFormat.servitutesSchema.getFieldType(i);
		}
		if (5 == i) {
			return DataType.LONG;
		}
		// Indexes 6 and 7 both come out as DATE; whether a larger index is refused rests on
		// isValidIndex.
		if (!ZemFormatBase.isValidIndex(this, i)) {
			throw new IndexOutOfBoundsException();
		}
		return DataType.DATE;
	}

	@Override
	public String getFieldTitle(final int i) {
		if (5 > i) {
			return CadastreFormat2.easementFormat.getFieldTitle(i);
		}
		if (5 == i) {
			return "Код на документ";
		}
		if (6 == i) {
			return "Дата на регистрация";
		}
		if (7 != i) {
			throw new IndexOutOfBoundsException();
		}
		return "Дата на отрегистрация";
	}

	@Override
	public KeyKind getKeyKind(final int i) {
		if (!ZemFormatBase.isValidIndex(this, i)) {
			throw new IndexOutOfBoundsException();
		}
		// Traced by index: 0, 1 and 5 give REF_TABLE_FIELD, 2 gives REF_BUILT_IN, and 3, 4, 6 and
		// 7 give NOT_KEY.
		return (2 <= i && 5 != i)
				? (2 == i)
						? KeyKind.REF_BUILT_IN
						: KeyKind.NOT_KEY
				: KeyKind.REF_TABLE_FIELD;
	}

	@Override
	public boolean isHidden(int i) {
		return false;
	}

	@Override
	public String getRefColumn(final int i) {
		if (0 == i || 1 == i) {
			return "IDENT";
		}
		// Columns 2 and 5 point at a column with their own name in the referenced table, SERV or
		// DOCS.
		if (2 == i || 5 == i) {
			return getFieldName(i);
		}
		// Non-reference columns that isValidIndex accepts throw IllegalArgumentException, anything
		// else IndexOutOfBoundsException; getRefTable follows the same pattern.
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getRefTable(final int i) {
		if (0 == i || 1 == i) {
			return "POZEMLIMOTI";
		}
		if (2 == i) {
			return "SERV";
		}
		if (5 == i) {
			return "DOCS";
		}
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getFieldCount() {
		return 8;
	}
}
