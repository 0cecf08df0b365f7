/*
 * Describes a sixteen-column property table as parallel arrays indexed by column position, with
 * columns 0–2 as the key. Five columns are references: 4, 6, 12 and 14 point at a table and column
 * both named after the field itself, while 5 points at column MESTNOST in table MESTNOSTI. Column
 * 15 is the only hidden one. Name, type, title and key-kind lookups index the arrays directly, so
 * indexes outside 0–15 throw ArrayIndexOutOfBoundsException.
 */
package app.schema2;

/**
 * Колони, описващи имоти.
 */
final class PropertyColumns2 implements FieldSchema {

	/**
	 * Every array here must hold 16 entries in the same column order, matching getFieldCount.
	 */
	final DataType[] types = new DataType[]
			{DataType.NUMERIC, DataType.NUMERIC, DataType.NUMERIC, DataType.CHARACTER
			, DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER, DataType.BOOLEAN
			, DataType.DATE, DataType.DATE, DataType.NUMERIC, DataType.NUMERIC
			, DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER, DataType.CHARACTER};
	final String[] names = new String[]
			{"IDENTM", "IDENTI", "IDENTN", "KAT", "WTYPE", "MESTNOST", "DATATYPE", "VAVOD"
			, "REGDATE", "ENDDATE", "STOJNOST", "DANOCENKA", "PREMAH", "PROM"
			, "TYPRAZP", "ZAKON"};
	final int[] lengths = new int[]{4, 4, 2, 2, 1, 4, 3, 1, 10, 10, 9, 9, 1, 10, 2, 1};
	final KeyKind[] keyKinds = new KeyKind[]
			{KeyKind.KEY, KeyKind.KEY, KeyKind.KEY, KeyKind.NOT_KEY
			, KeyKind.REF_BUILT_IN, KeyKind.REF_TABLE_FIELD, KeyKind.REF_BUILT_IN, KeyKind.NOT_KEY
			, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY, KeyKind.NOT_KEY
			, KeyKind.REF_BUILT_IN, KeyKind.NOT_KEY, KeyKind.REF_BUILT_IN, KeyKind.NOT_KEY};
	final String[] descriptions = new String[]{"Идентификатор на масив (кад. район)"
			, "Идентификатор на имот", "Идентификатор на ниско ниво"
			, "Преобладаваща категория на земята", "Начин на възстановяване", "Име на местност"
			, "Вид на данните", "флаг за въвод във владение", "Дата на регистрация"
			, "Дата за закриване", "Стойност на имота"
			, "Данъчна оценка", "Флаг за маркиране на имота за премахване"
			, "Данни за промени в реквизитите на имота", "Тип на разпореждането с имота"
			, "Закон, по който е възстановен имотът"};

	@Override
	public String getFieldName(final int i) {
		return names[i];
	}

	@Override
	public DataType getFieldType(final int i) {
		return types[i];
	}

	@Override
	public String getFieldTitle(final int i) {
		return descriptions[i];
	}

	@Override
	public KeyKind getKeyKind(final int i) {
		return keyKinds[i];
	}

	@Override
	public boolean isHidden(final int i) {
		// Any other index, even one out of range, returns false instead of throwing.
		return 15 == i;// ZAKON
	}

	@Override
	public String getRefColumn(final int i) {
		// This list must match the keyKinds entries that are neither KEY nor NOT_KEY: REF_BUILT_IN
		// at 4, 6, 12 and 14, and REF_TABLE_FIELD at 5.
		if (4 == i || 5 == i || 6 == i || 12 == i || 14 == i) {
			return names[i];
		}
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getRefTable(final int i) {
		// Column 5 is handled separately because its table name differs from its field name.
		if (4 == i || 6 == i || 12 == i || 14 == i) {
			return names[i];
		}
		if (5 == i) {
			return "MESTNOSTI";
		}
		if (ZemFormatBase.isValidIndex(this, i)) {
			throw new IllegalArgumentException();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getFieldCount() {
		return 16;
	}

}
