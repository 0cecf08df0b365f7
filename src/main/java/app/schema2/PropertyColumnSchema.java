/*
 * Takes count, names, titles, types and key kinds from CadastreFormat2.protectedAreaFormat, except
 * for field 3. Field 3 is overridden as an INTEGER table reference to IZDATELI, whose column is
 * the first field name of CadFormat.issuersSchema. Field 3 is the only field the reference getters
 * answer for.
 */
package app.schema2;

final class PropertyColumnSchema implements FieldSchema {
    @Override
    public int		getFieldCount	()				{return CadastreFormat2.protectedAreaFormat.getFieldCount();}

    @Override
    public DataType	getFieldType	(int field_id) {
        // Field 3 is answered before the range check. Any other id must pass isValidIndex against
        // this schema before the delegate is asked.
        if(3==field_id) return DataType.INTEGER;
        if(!ZemFormatBase.isValidIndex(this, field_id)) throw new IndexOutOfBoundsException();
        return CadastreFormat2.protectedAreaFormat.getFieldType(field_id);
    }

    @Override
    public KeyKind	getKeyKind		(int field_id) {
        if(3==field_id) return KeyKind.REF_TABLE_FIELD;
        if(!ZemFormatBase.isValidIndex(this, field_id)) throw new IndexOutOfBoundsException();
        return CadastreFormat2.protectedAreaFormat.getKeyKind(field_id);
    }

    @Override
    public boolean	isHidden		(int field_id)	{return false;}

    @Override
    public String	getFieldName	(int field_id)	{return CadastreFormat2.protectedAreaFormat.getFieldName	(field_id);}
    @Override
    public String	getFieldTitle	(int field_id)	{return CadastreFormat2.protectedAreaFormat.getFieldTitle	(field_id);}
    	
    @Override
    public String	getRefTable	(int field_id) {
        if(3 == field_id) return "IZDATELI";
        // Other ids throw IndexOutOfBoundsException when isValidIndex rejects them, and
        // IllegalArgumentException when it accepts them, so a valid field without a reference is
        // told apart from a bad id.
        if(!ZemFormatBase.isValidIndex(this, field_id)) {
            throw new IndexOutOfBoundsException();
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String	getRefColumn(int field_id) {
        // Uses the same issuersSchema field 0 as AreaColumnSchema's field 7, so both references
        // follow any rename there.
        if(3 == field_id) return CadFormat.issuersSchema.getFieldName(0);
        if(!ZemFormatBase.isValidIndex(this, field_id)) {
            throw new IndexOutOfBoundsException();
        } else {
            throw new IllegalArgumentException();
        }
    }

}
