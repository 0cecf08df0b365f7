/*
 * Supplies fixed metadata for a sixteen-column result. Field names, display titles and value types
 * sit in three parallel arrays indexed by column number. Every getter indexes these arrays
 * directly, so a column outside 0 to 15 throws ArrayIndexOutOfBoundsException. Only the last
 * column asks for descriptions, and no description table or key is ever given.
 */
package app.query.meta;

import app.resource.ResultMetadata;

final class ColumnSchema implements ResultMetadata {
	/**
	 * getFieldCount reads this array's length, so titles and types must keep the same length and
	 * order whenever a column is added or moved.
	 */
	final String[] names = new String[]{"id", "r_date", "otdel", "bukva", "ident", "sobst", "cubage", "area_ha", "sech_date_from", "sech_date_to", "protocol_id", "protocol_date", "protocol_cubage", "protocol_area_ha", "lesokey", "carnage"};
	final String[] titles = new String[]{"\u2116", "\u0414\u0430\u0442\u0430", "\u041e\u0442\u0434\u0435\u043b", "\u041f\u043e\u0434\u043e\u0442\u0434\u0435\u043b", "\u0418\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440", "\u0421\u043e\u0431\u0441\u0442\u0432\u0435\u043d\u043e\u0441\u0442", "\u041a\u0443\u0431\u0430\u0442\u0443\u0440\u0430", "\u041f\u043b\u043e\u0449, ha", "\u041e\u0442 \u0434\u0430\u0442\u0430", "\u0414\u043e \u0434\u0430\u0442\u0430", "\u041f\u0440\u043e\u0442\u043e\u043a\u043e\u043b \u0437\u0430 \u0441\u0435\u0447 \u2116", "\u041f\u0440\u043e\u0442\u043e\u043a\u043e\u043b \u0434\u0430\u0442\u0430", "\u041f\u0440\u043e\u0442\u043e\u043a\u043e\u043b \u043a\u0443\u0431\u0430\u0442\u0443\u0440\u0430", "\u041f\u0440\u043e\u0442\u043e\u043a\u043e\u043b \u043f\u043b\u043e\u0449, ha", "\u041e\u0442\u0434\u0435\u043b:\u043f\u043e\u0434\u043e\u0442\u0434\u0435\u043b", "\u0421\u0442\u0430\u0442\u0443\u0441"};
	final ResultMetadata.ValueType[] types = new ResultMetadata.ValueType[]{
		ValueType.INTEGER, 
		ValueType.DATE, 
		ValueType.INTEGER, 
		ValueType.STRING, 
		ValueType.STRING, 
		ValueType.STRING, 
		ValueType.DOUBLE, 
		ValueType.DOUBLE, 
		ValueType.DATE, 
		ValueType.DATE, 
		ValueType.STRING, 
		ValueType.DATE, 
		ValueType.DOUBLE, 
		ValueType.DOUBLE, 
		ValueType.STRING, 
		ValueType.INTEGER
	};
	public int getFieldCount() { return names.length; }
	public String getFieldName(int column){ return names[column]; }
	public String getFieldTitle(int column){ return titles[column]; }
	public ResultMetadata.DescriptionMode getDescriptionMode(int column){ 
		// Column 15 is the last one, carnage, and is the only one given DESCRIPTIONS mode; this
		// hard-coded index must move with the arrays.
		if(15 != column) return ResultMetadata.DescriptionMode.NONE;
		return ResultMetadata.DescriptionMode.DESCRIPTIONS;
	}
	public String getDescriptionTable(int column){ return null; }
	public String getDescriptionKey(int column){ return null; }
	public ValueType getValueType(int column){ return this.types[column]; }
}
