/*
 * Forwards each of the eight FieldSchema methods, isHidden included, to
 * ZemFormat300.propertySchema unchanged.
 */
package app.schema2;

final class ForwardingPropertySchema implements FieldSchema {
    /**
     * Nothing is cached here. Each call reads the static field, so it must be set before any
     * method of this class is used.
     */
    @Override
    public int		getFieldCount() {return ZemFormat300.propertySchema.getFieldCount();}

    @Override
    public DataType	getFieldType	(int field_id)	{return ZemFormat300.propertySchema.getFieldType(field_id);}

    @Override
    public KeyKind	getKeyKind		(int field_id)	{return ZemFormat300.propertySchema.getKeyKind	(field_id);}
    @Override
    public boolean	isHidden		(int field_id)	{return ZemFormat300.propertySchema.isHidden	(field_id);}

    @Override
    public String	getFieldName	(int field_id)	{return ZemFormat300.propertySchema.getFieldName	(field_id);}
    @Override
    public String	getFieldTitle	(int field_id)	{return ZemFormat300.propertySchema.getFieldTitle	(field_id);}
    @Override
    public String	getRefTable		(int field_id)	{return ZemFormat300.propertySchema.getRefTable		(field_id);}
    @Override
    public String	getRefColumn	(int field_id)	{return ZemFormat300.propertySchema.getRefColumn(field_id);}
}
