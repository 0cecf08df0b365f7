/*
 * Record source for LESO layers. It fixes the ident column and directory and exposes four
 * attribute types keyed by upper-case name in ATTRIBUTES. CARNAGE field types, titles and coded
 * values come from ResultMessages. Other attributes go through the BaseProject schema: built-in
 * references go to the schema's reference table, and hidden fields go to the per-column default
 * table. CAD files with an int id below 262144 have no title, directory or name, and the labels
 * offered depend on the file type and the id.
 */
package com.galmelor.pointer.lib.attribute.values;

import android.content.Context;
import android.database.Cursor;

import com.galmelor.pointer.lib.cache.provider.ObjectType;
import com.galmelor.pointer.lib.cache.provider.ProviderException;

import app.format.FileType;
import app.layer.cache.LayerInfo.LayerType;
import app.query.meta.ResultMessages;
import app.resource.SqlDatabase;
import app.resource.ResultMetadata.ValueType;
import app.schema2.FieldSchema;
import app.schema2.FieldSchema.DataType;
import app.schema2.FieldSchema.KeyKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LesoProject extends BaseProject {
	public final static String IDENT_COLUMN = "IDENT";

	public final static String PODOTDELI_ATTRIBUTE_NAME = "PODOTDELI1";

	public final static String WOODTYPE_ATTRIBUTE_NAME = "WOODTYPE";

	public final static String COMPOSITE_ATTRIBUTE_NAME = "COMPOSITE";

	public final static String CARNAGE_ATTRIBUTE_NAME = "CARNAGE";

	private final static ObjectType PODOTDELI_ATTRIBUTE = new PodotdeliAttribute();

	private final static ObjectType WOODTYPE_ATTRIBUTE = new WoodTypeAttribute();

	private final static ObjectType COMPOSITE_ATTRIBUTE = new CompositeAttribute();

	private final static ObjectType CARNAGE_ATTRIBUTE = new CarnageAttribute();

	/**
	 * Keys are upper-case, which is why lookups upper-case the requested name first; the map is
	 * unmodifiable.
	 */
	final static Map<String, ObjectType> ATTRIBUTES;
	static {
		final Map<String, ObjectType> objects = new HashMap<String, ObjectType>(4);
		objects.put(PODOTDELI_ATTRIBUTE_NAME, PODOTDELI_ATTRIBUTE);
		objects.put(WOODTYPE_ATTRIBUTE_NAME, WOODTYPE_ATTRIBUTE);
		objects.put(COMPOSITE_ATTRIBUTE_NAME, COMPOSITE_ATTRIBUTE);
		objects.put(CARNAGE_ATTRIBUTE_NAME, CARNAGE_ATTRIBUTE);
		ATTRIBUTES = Collections.unmodifiableMap(objects);
	}

	public LesoProject(long handle, Context context) throws ProviderException {
		super(handle, context);
	}

	@Override
	public String getTitle() {
		// For example, a CAD source with id 65536 gives null here, while 262144 or more gives
		// IDENT.
		if (FileType.CAD.equals(type) && 262144 > getIntId())
			return null;

		return IDENT_COLUMN;
	}

	@Override
	public String getDirectory() {
		if (FileType.CAD.equals(type) && 262144 > getIntId())
			return null;

		return "PODOTDELI";
	}

	@Override
	public LayerType getType() {
		return LayerType.LESO;
	}

	@Override
	public String getName() {
		if (FileType.CAD.equals(type) && 262144 > getIntId())
			return null;

		return IDENT_COLUMN;
	}

	@Override
	public String[] getLabels() {
		final int typeId = getIntId();
		// Only ZEM sources with id 131082 or 131083 offer all four attributes.
		if (FileType.ZEM.equals(type) && 131082 <= typeId && 131083 >= typeId) {
			final List<String> keys = new ArrayList<String>(ATTRIBUTES.keySet());
			// The keys are sorted by attribute description instead of by key, so the labels appear
			// in display order.
			Collections.sort(keys, new AttributeNameComparator(this));

			final String[] columns = new String[keys.size()];
			keys.toArray(columns);
			return columns;
		}

		// CAD sources with id 196608 or 65536 offer no labels, and every other source offers only
		// CARNAGE.
		if (FileType.CAD.equals(type) && (196608 == typeId || 65536 == typeId))
			return null;
		return new String[] { CARNAGE_ATTRIBUTE_NAME };
	}

	@Override
	public CharSequence getDisplayName(Cursor cursor) {
		// The display name is built from cursor columns 3 and 4 joined by a colon, so the cursor
		// must have at least five columns.
		return String.format("%s:%s", cursor.getString(3), cursor.getString(4));
	}

	@Override
	public ValueType getFieldType(String name, int column) {
		if (CARNAGE_ATTRIBUTE_NAME.equalsIgnoreCase(name))
			return ResultMessages.schema.getValueType(column);

		return super.getFieldType(name, column);
	}

	@Override
	public ObjectType getObjectType(String name) {
		// A null name throws NullPointerException, and an unknown name gives null.
		return ATTRIBUTES.get(name.toUpperCase());
	}

	@Override
	public CharSequence getDisplayName(String name, Cursor cursor) {
		final ObjectType object = ATTRIBUTES.get(name.toUpperCase());
		if (null == object)
			return "";

		// PODOTDELI uses cursor columns 2 and 3 alone, while COMPOSITE and WOODTYPE add the
		// attribute description; CARNAGE is in the map but falls through to an empty string.
		if (PODOTDELI_ATTRIBUTE_NAME.equalsIgnoreCase(name)) {
			return String.format("%s:%s", cursor.getString(2), cursor.getString(3));
		} else if (COMPOSITE_ATTRIBUTE_NAME.equalsIgnoreCase(name)) {
			return String.format("%s:%s - %s", cursor.getString(2), cursor.getString(3),
					object.getDescription());
		} else if (WOODTYPE_ATTRIBUTE_NAME.equalsIgnoreCase(name)) {
			return String.format("%s:%s - %s", cursor.getString(2), cursor.getString(3),
					object.getDescription());
		}

		return "";
	}

	@Override
	public String formatReference(String layer, int column, Object value, SqlDatabase r) {
		if (CARNAGE_ATTRIBUTE_NAME.equalsIgnoreCase(layer)) {
			// For CARNAGE, only column 15 is decoded: for example the value "7" is parsed to 7 and
			// looked up in ResultMessages.messages. A non-numeric string gives null, and any other
			// column also gives null.
			if (15 == column) {
				try {
					final Integer key = Integer.parseInt((String) value);
					return ResultMessages.messages.get(key);
				} catch (NumberFormatException fail) {
				}
			}
			return null;
		}

		final FieldSchema schema = this.schema.getSchema(layer);
		if (null == schema)
			return null;

		final KeyKind keyType = schema.getKeyKind(column);
		// Fields that reference a built-in table are resolved through the schema's reference table
		// and column.
		if (KeyKind.REF_BUILT_IN.equals(keyType))
			return readValue(schema, column, value);

		// Fields that are neither built-in references nor hidden have no description, so null is
		// returned.
		if (!schema.isHidden(column))
			return null;

		// Hidden character fields are always looked up with a single space in place of the given
		// value.
		if (DataType.CHARACTER.equals(schema.getFieldType(column)))
			value = " ";
		return readLoggedValue(layer, column, value);
	}

	@Override
	public String getFieldValue(String label, int column) {
		// CARNAGE titles come from the shared ResultMessages schema instead of the project's
		// format schema.
		if (CARNAGE_ATTRIBUTE_NAME.equalsIgnoreCase(label))
			return ResultMessages.schema.getFieldTitle(column);

		return super.getFieldValue(label, column);
	}

}
