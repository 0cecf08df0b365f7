/*
 * Shared base for record sources built from a packed handle. The handle's high part selects the
 * file type and its int part selects the data source and format schema. Field types and titles
 * come from the FormatRegistry schema for a label, or for getDirectory() when no label is given.
 * Coded values are turned into descriptions through description tables in the TempDatabase store.
 * The static create method picks the concrete subclass from the layer type, and close() must be
 * called to release the store.
 */
package com.galmelor.pointer.lib.attribute.values;

import android.content.Context;
import android.util.Log;

import com.galmelor.pointer.lib.descriptions.DescriptionDataset;
import com.galmelor.pointer.lib.descriptions.DescriptionTable;
import com.galmelor.pointer.lib.descriptions.TempDatabase;
import com.galmelor.pointer.lib.cache.provider.AbstractRecordSource;
import com.galmelor.pointer.lib.cache.provider.ProviderException;

import app.bits.BitPacking;
import app.format.FileType;
import app.format.source.FormatSource;
import app.layer.cache.LayerInfo.LayerType;
import app.resource.SqlDatabase;
import app.resource.SqlException;
import app.resource.ResultMetadata.ValueType;
import app.schema2.FieldSchema;
import app.schema2.FormatRegistry;
import app.schema2.ZemFormatBase;

import java.io.IOException;

public abstract class BaseProject extends AbstractRecordSource {
	protected final FileType type;
	protected final TempDatabase store;
	protected final FormatRegistry schema;

	protected BaseProject(long handle, Context context) {
		super(handle);

		// The high bits of the handle give the type code, so an unrecognised code leaves the type
		// as UNKNOWN.
		this.type = FileType.fromCode(BitPacking.getHigh(handle));
		// UNKNOWN falls back to ZEM for building the store and schema, but the type field keeps
		// UNKNOWN, so subclasses still see the raw code.
		final FileType kind = (FileType.UNKNOWN == this.type) ? FileType.ZEM : this.type;
		store = new TempDatabase(FormatSource.resolve((int) handle, kind), context);
		schema = ZemFormatBase.create((FileType.UNKNOWN == type) ? FileType.ZEM : type, (int) handle,
				null);
	}

	@Override
	public ValueType getFieldType(int column) {
		// The schema is looked up by getDirectory(), and a subclass that returns null there or has
		// no matching schema makes this return null.
		final FieldSchema schema = this.schema.getSchema(getDirectory());
		if (null == schema)
			return null;
		return DescriptionDataset.mapType(schema.getFieldType(column));
	}

	@Override
	public void close() throws IOException {
		store.close();
	}

	public int getIntId() {
		// The inherited tag is cast to int, which keeps only its low 32 bits.
		return (int) tag;
	}

	public FileType getType2() {
		return type;
	}

	@Override
	public ValueType getFieldType(String label, int column) {
		final FieldSchema schema = this.schema.getSchema(label);
		if (null == schema)
			return null;
		return DescriptionDataset.mapType(schema.getFieldType(column));
	}

	@Override
	public String getTableName(int column) {
		// The column's title in the directory's schema is used as the table name.
		return getFieldValue(getDirectory(), column);
	}

	@Override
	public String getFieldValue(String label, int column) {
		final FieldSchema schema = this.schema.getSchema(label);
		if (null == schema)
			return null;
		// Any exception from the schema, for example an out-of-range column, is swallowed, and
		// null is returned.
		try {
			return schema.getFieldTitle(column);
		} catch (Exception ignore) {
		}
		return null;
	}

	@Override
	public String formatValue(int column, Object data, SqlDatabase r) {
		// The work is delegated to the subclass's formatReference, with the directory as the
		// layer.
		return formatReference(getDirectory(), column, data, r);
	}

	protected String readValue(FieldSchema schema, int column, Object data) {
		try {
			// The schema names the referenced table and column for this field, and the description
			// table opened from them maps data to its text; any failure gives null.
			final String layer = schema.getRefTable(column);
			final DescriptionTable reader = store.openTable(layer, schema.getRefColumn(column));
			if (null != reader)
				return reader.findDescription(data);
		} catch (Exception ignore) {
		}
		return null;
	}

	protected String readLoggedValue(String layer, int column, Object data) {
		try {
			// The default table for a field is named layer, underscore, column; for example layer
			// PODOTDELI and column 3 open PODOTDELI_3.
			final DescriptionTable reader = store.openDefaultTable(layer + '_' + column);
			// The lookup is logged at verbose level even when no table is found.
			Log.v(getClass().getSimpleName(), layer + '_' + column + " `" + data + '`');
			if (null != reader)
				return reader.findDescription(data);
		} catch (SqlException fail) {
		}
		return null;
	}

	/**
	 * Returns null for layer types other than LESO and CADASTER, and also when the constructor
	 * throws ProviderException or IllegalArgumentException, so callers must check for null.
	 */
	public static BaseProject create(long handle, Context context, LayerType type) {
		BaseProject project = null;
		try {
			switch (type) {
			case LESO: {
				project = new LesoProject(handle, context);
				break;
			}

			case CADASTER: {
				project = new CadastreProvider(handle, context);
				break;
			}

			default:
				break;
			}
		} catch (ProviderException fail) {
		} catch (IllegalArgumentException fail) {
		}

		return project;
	}
}
