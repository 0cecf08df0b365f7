/*
 * Serves attribute data for cadastre layers. It maps seven object-type abbreviations to shared
 * ObjectType instances, and it picks its directory and label lists from a file-type code and the
 * low 32 bits of tag. It turns stored column values into display text by consulting the table's
 * FieldSchema. A value is either read directly, looked up as a name in a referenced table through
 * the given SqlDatabase, or passed to readLoggedValue when the column is hidden.
 */
package com.galmelor.pointer.lib.attribute.values;

import android.content.Context;
import android.database.Cursor;

import app.format.FileType;
import app.schema2.FieldSchema;
import app.layer.cache.LayerInfo;
import app.resource.Cursor2;
import app.resource.SqlDatabase;
import app.resource.SqlException;
import app.bits.BitPacking;

import com.galmelor.pointer.lib.cache.provider.ObjectType;
import com.galmelor.pointer.lib.cache.provider.ProviderException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CadastreProvider extends BaseProject {
	/**
	 * Every provider shares these seven instances, and RightsType, PropertyRestrictionType and
	 * ServitudeType read values from them on each call.
	 */
	protected final static ObjectType ownershipType = new OwnershipType();
	protected static final ObjectType rightsType = new RightsType();
	protected static final ObjectType restrictionType = new RestrictionType();
	protected static final ObjectType propertyRestrictionType = new PropertyRestrictionType();
	protected static final ObjectType landBuildingType = new LandBuildingType();
	protected static final ObjectType serviceType = new ServiceType();
	protected static final ObjectType servitudeType = new ServitudeType();

	/**
	 * Each key equals that type's getName(), so every name returned by getLabels resolves back
	 * through getObjectType.
	 */
	private static final Map<String, ObjectType> typeByName;

	static {
		Map<String, ObjectType> map = new HashMap<String, ObjectType>(7);
		map.put("SOBSTVENOST", ownershipType);
		map.put("PRAVA", rightsType);
		map.put("OGR", restrictionType);
		map.put("OGRPIMO", propertyRestrictionType);
		map.put("ZEMIMOTI", landBuildingType);
		map.put("SERV", serviceType);
		map.put("SERVITUTI", servitudeType);
		// Made read-only, so the lookup table stays exactly as built here.
		typeByName = Collections.unmodifiableMap(map);
	}

	public CadastreProvider(long tag, Context context) throws ProviderException {
		super(tag, context);
	}

	@Override
	public CharSequence getDisplayName(Cursor resultSet) {
		// Reads column index 1 of the cursor's current row; the caller must already have
		// positioned the cursor.
		return resultSet.getString(1);
	}

	@Override
	public String getDirectory() {
		// The file-type code comes from BitPacking.getHigh(tag), while the int cast below keeps
		// the low 32 bits of tag for the comparisons.
		FileType ft = FileType.fromCode(BitPacking.getHigh(tag));

		if (FileType.CAD.equals(ft)) {
			int t = (int) tag;
			// Trace for a CAD tag: a low part of 196608 gives POZEML_IMOTI, a lower value such as
			// 131072 throws, and 262144 or more gives POZEMLIMOTI.
			if (196608 == t) {
				return "POZEML_IMOTI";
			} else if (262144 > t) {
				throw new IllegalStateException("Unknown version");
			} else {
				return "POZEMLIMOTI";
			}
		} else {
			// Any code other than CAD's uses IMOTI.
			return "IMOTI";
		}
	}

	@Override
	public LayerInfo.LayerType getType() {
		return LayerInfo.LayerType.CADASTER;
	}

	@Override
	public String[] getLabels() {

		// Labels come in a fixed order: ownership or rights, restriction, land buildings, then
		// service or servitude. A ZEM tag gives SOBSTVENOST, OGR, ZEMIMOTI, SERV; CAD with low
		// part 196608 gives PRAVA, OGRPIMO, SERVITUTI; CAD 131072 gives OGRPIMO, ZEMIMOTI.
		FileType ft = getType2();
		if (FileType.ZEM.equals(ft)) {
			long t = this.tag;
			// These two ZEM low parts return null instead of a list.
			if (131082 == (int) t || 131083 == (int) t) {
				return null;
			}
		}
		ArrayList<String> list = new ArrayList<String>();

		if (FileType.CAD.equals(ft) && (int) tag >= 196608) {
			list.add(rightsType.getName());
		} else if (FileType.ZEM.equals(ft)) {
			list.add(ownershipType.getName());
		}

		if (FileType.CAD.equals(ft)) {
			list.add(propertyRestrictionType.getName());
		} else if (FileType.ZEM.equals(ft)) {
			list.add(restrictionType.getName());
		}

		if ((FileType.CAD.equals(ft) && (int) this.tag == 131072)
				|| FileType.ZEM.equals(ft)) {
			list.add(landBuildingType.getName());
		}

		if (FileType.CAD.equals(ft)) {
			if ((int) this.tag >= 196608) {
				list.add(servitudeType.getName());
			}
		} else if (FileType.ZEM.equals(ft)) {
			list.add(serviceType.getName());
		}
		// A file type that is neither CAD nor ZEM reaches here with an empty list and returns an
		// empty array, not null.
		String[] ak = new String[list.size()];
		list.toArray(ak);
		return ak;
	}

	@Override
	public ObjectType getObjectType(String abbreviation) {
		// Returns null for any abbreviation not in typeByName.
		return typeByName.get(abbreviation);
	}

	@Override
	public String formatReference(String objectType, int column, Object reference, SqlDatabase context) {

		// An object type with no schema yields null.
		FieldSchema table = this.schema.getSchema(objectType);
		if (table == null) {
			return null;
		}
		FieldSchema.KeyKind keyKind = table.getKeyKind(column);

		// Built-in references are resolved without touching the database.
		if (FieldSchema.KeyKind.REF_BUILT_IN.equals(keyKind)) {
			return readValue(table, column, reference);

		} else if (FieldSchema.KeyKind.REF_TABLE_FIELD.equals(keyKind)) {

			// Table-field references need the database, so without one there is nothing to look
			// up.
			if (context == null)
				return null;

			String origColumn = table.getRefColumn(column);
			String origTable = table.getRefTable(column);

			if (origColumn == null || origTable == null)
				return null;
			try {

				// A PERSON reference returns the raw value, a newline, then the matched NAME; if
				// no row matches, the method falls through to null.
				if ("PERSON".equalsIgnoreCase(origColumn)) {

					Cursor2 cursor = context.query("SELECT rt.NAME FROM " + origTable + " rt WHERE rt." + origColumn + " = ?",
							new Object[] { reference });
					try {
						if (cursor.moveToNext()) {
							return reference.toString() + "\n" + cursor.getString(0);
						}
					} finally {
						// Closed in finally so the cursor is released even on the early return.
						cursor.close();
					}
				} else if ("MESTNOST".equalsIgnoreCase(origColumn)) {

					// The name column differs by file type: NAME for CAD, IME for anything else.
					String valueColumn = FileType.CAD.equals(getType2()) ? "NAME" : "IME";
					Cursor2 cursor = context.query("SELECT " + valueColumn + " FROM " + origTable + " WHERE " + origColumn + " = ?",
							new Object[] { reference });
					try {
						if (cursor.moveToNext()) {
							return cursor.getString(0);
						}
					} finally {
						cursor.close();
					}
				}

				// Reached when no row matched or the referenced column is neither PERSON nor
				// MESTNOST.
				return null;
			} catch (SqlException e) {
				// A failed query is printed and the method ends in the null return at its end.
				e.printStackTrace();
			}
		} else if (table.isHidden(column)) {
			Object venalCipher;

			// An empty CHARACTER value is passed on as a single space rather than as an empty
			// string.
			if (FieldSchema.DataType.CHARACTER.equals(table.getFieldType(column)) && "".equals(reference)) {
				venalCipher = " ";
			} else {
				venalCipher = reference;
			}
			return readLoggedValue(objectType, column, venalCipher);
		}
		return null;
	}

	@Override
	public CharSequence getDisplayName(String objectType, Cursor context) {
		// The per-type variant always returns an empty name.
		return "";
	}

	@Override
	public String getTitle() {
		return "IDENT";
	}

	@Override
	public String getName() {
		return "IDENT";
	}
}
