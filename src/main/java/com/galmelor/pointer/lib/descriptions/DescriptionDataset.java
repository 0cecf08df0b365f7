/*
 * Exposes the field schemas of one data source, selected by a native handle, as result metadata.
 * The file type comes from BitPacking.getHigh of the handle, with ZEM used when that type is
 * UNKNOWN. The cast to int passes the low 32 bits of the handle as the source id. getMetadata
 * wraps a table's schema in a DescriptionRow, and getTable returns this object itself as the
 * provider's statement.
 */
package com.galmelor.pointer.lib.descriptions;

import app.bits.BitPacking;
import app.format.FileType;
import app.resource.CompiledStatement;
import app.resource.ResultMetadata;
import app.resource.ResultMetadata.ValueType;
import app.schema2.FieldSchema;
import app.schema2.FormatRegistry;
import app.schema2.ZemFormatBase;
import app.format.source.FormatSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Exposes tables description data to query interface
 */
public class DescriptionDataset extends CompiledStatement implements DescriptionsProvider
{
    private final FormatRegistry source;

    /**
     * Maps schema field types to result value types; a type with no entry maps to null through
     * mapType and DescriptionRow.getValueType.
     */
    static final Map<FieldSchema.DataType, ValueType> typeMap;

    static
    {
        final HashMap<FieldSchema.DataType, ValueType> x = new HashMap<FieldSchema.DataType, ValueType>(7);

        x.put(FieldSchema.DataType.CHARACTER, ValueType.STRING);
        x.put(FieldSchema.DataType.INTEGER, ValueType.INTEGER);
        x.put(FieldSchema.DataType.LONG, ValueType.LONG);
        x.put(FieldSchema.DataType.BOOLEAN, ValueType.BOOLEAN);
        x.put(FieldSchema.DataType.NUMERIC, ValueType.DOUBLE);
        x.put(FieldSchema.DataType.DATE, ValueType.DATE);
        x.put(FieldSchema.DataType.TIME, ValueType.TIME);

        typeMap = Collections.unmodifiableMap(x);
    }

    public DescriptionDataset(final long handle)
    {
        super(handle);

        final FileType fileType = FileType.fromCode(BitPacking.getHigh(handle));
        // The int cast keeps only the low 32 bits, so a handle whose low word is 16 opens source
        // id 16 whatever its high word holds.
        source = ZemFormatBase.create(fileType == FileType.UNKNOWN ? FileType.ZEM : fileType, (int) handle, null);
    }

    public static ValueType mapType(final FieldSchema.DataType dataType)
    {
        return typeMap.get(dataType);
    }

    @Override
    public String getSourceName()
    {
        return FormatSource.resolve((int) getId(), source.getFileType());
    }

    @Override
    public ResultMetadata getMetadata(final String table)
    {
        final FieldSchema schema = source.getSchema(table);

        // An unknown table gives null rather than empty metadata. The table name also becomes the
        // prefix for the description tables of hidden fields.
        return schema == null ? null : new DescriptionRow(this, schema, table);
    }

    @Override
    public CompiledStatement getTable()
    {
        return this;
    }
}
