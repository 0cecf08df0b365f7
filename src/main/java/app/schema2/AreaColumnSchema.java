/*
 * Describes a table's columns mostly by delegating to CadastreFormat2.easementFormat. Field 7 is
 * overridden as an INTEGER table reference to IZDATELI. Fields 0 and 1 are overridden as
 * CHARACTER. Count, names and titles pass through unchanged, and no field is hidden.
 */
package app.schema2;

final class AreaColumnSchema implements FieldSchema {
    @Override
    public int		getFieldCount	()				{return CadastreFormat2.easementFormat.getFieldCount();}

    @Override
    public DataType	getFieldType	(int field_id) {
        // Fields 0 and 1 report CHARACTER whatever the delegate says. Every other id except 7 gets
        // the delegate's answer, including its handling of out-of-range ids.
        if(0 == field_id || 1 == field_id) return DataType.CHARACTER;
        if(7 == field_id) return DataType.INTEGER;
        return CadastreFormat2.easementFormat.getFieldType(field_id);
    }

    @Override
    public KeyKind	getKeyKind		(int field_id) {
        if(7 == field_id) return KeyKind.REF_TABLE_FIELD;
        return CadastreFormat2.easementFormat.getKeyKind(field_id);
    }

    @Override
    public boolean	isHidden		(int field_id)	{return false;}

    @Override
    public String	getFieldName	(int field_id)	{return CadastreFormat2.easementFormat.getFieldName	(field_id);}
    @Override
    public String	getFieldTitle	(int field_id)	{return CadastreFormat2.easementFormat.getFieldTitle	(field_id);}
    
    @Override
    public String	getRefTable	(int field_id) {
    	if(7 == field_id) return "IZDATELI";
        return CadastreFormat2.easementFormat.getRefTable	(field_id);
    }

    @Override
    public String	getRefColumn	(int field_id) {
    	// The column is the first field name of CadFormat.issuersSchema, so renaming that field
    	// changes this reference too.
    	if(7 == field_id) return CadFormat.issuersSchema.getFieldName(0);
        return CadastreFormat2.easementFormat.getRefColumn	(field_id);
    }
}
