/*
 * Presents ZemFormat2Schema.podotdeliSchema through this FieldSchema by forwarding every call to
 * it, except isHidden. Nothing is cached, so the static delegate is read on each call and must be
 * set before first use.
 */
package app.schema2;

final class ForwardingPodotdeliSchema implements FieldSchema {
    @Override
    public int		getFieldCount() {return ZemFormat2Schema.podotdeliSchema.getFieldCount();}

    @Override
    public DataType	getFieldType	(int field_id)	{return ZemFormat2Schema.podotdeliSchema.getFieldType(field_id);}

    @Override
    public KeyKind	getKeyKind		(int field_id)	{return ZemFormat2Schema.podotdeliSchema.getKeyKind	(field_id);}
    /**
     * Returns false for every id without consulting the delegate or checking the range.
     */
    @Override
    public boolean	isHidden		(int field_id)	{return false;}

    @Override
    public String	getFieldName	(int field_id)	{return ZemFormat2Schema.podotdeliSchema.getFieldName	(field_id);}
    @Override
    public String	getFieldTitle	(int field_id)	{return ZemFormat2Schema.podotdeliSchema.getFieldTitle	(field_id);}
    @Override
    public String	getRefTable		(int field_id)	{return ZemFormat2Schema.podotdeliSchema.getRefTable		(field_id);}
    @Override
    public String	getRefColumn	(int field_id)	{return ZemFormat2Schema.podotdeliSchema.getRefColumn(field_id);}
}
