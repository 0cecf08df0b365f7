/*
 * Takes its field count and titles from CadastreFormat2.encumbranceFormat, but fixes types, key
 * kinds and names here for fields 0 and 1 only. Field 0 (IDENT) is a table reference to
 * POZEML_IMOTI. Field 1 (OGRP) is a built-in reference to OGRP.
 */
package app.schema2;

final class OwnerColumnSchema implements FieldSchema {
    @Override
    public int		getFieldCount	()				{return CadastreFormat2.encumbranceFormat.getFieldCount();}

    @Override
    public DataType	getFieldType	(int field_id) {
        if(0 == field_id) return DataType.CHARACTER;
        // Ids other than 0 and 1 throw here, even when the delegated field count is larger than
        // two.
        if( 1 != field_id) throw new IndexOutOfBoundsException();
        return DataType.INTEGER;
    }

    @Override
    public KeyKind	getKeyKind		(int field_id) {
        if(0 == field_id) return KeyKind.REF_TABLE_FIELD;
        if(1 != field_id) throw new IndexOutOfBoundsException();
        return KeyKind.REF_BUILT_IN;
    }

    @Override
    public boolean	isHidden		(int field_id)	{return false;}

    @Override
    public String	getFieldName	(int field_id) {
        if(0 == field_id) return "IDENT";
        if(1 != field_id) throw new IndexOutOfBoundsException();
        return "OGRP";
    }
    @Override
    public String	getFieldTitle	(int field_id)	{return CadastreFormat2.encumbranceFormat.getFieldTitle	(field_id);}
    	
    @Override
    public String	getRefTable	(int field_id) {
    	if(field_id == 0) return "POZEML_IMOTI";
    	if(1 == field_id) return "OGRP";
    	// Unlike the other getters, an unknown id returns null instead of throwing.
    	return null;
    }

    @Override
    public String	getRefColumn (int field_id) {
    	// The referenced column name equals the local field name: IDENT for field 0 and OGRP for
    	// field 1.
    	if(ZemFormatBase.isValidIndex(this, field_id)) {
            return getFieldName(field_id);
    	}else {
            throw new IndexOutOfBoundsException();
    	}
    }
}
