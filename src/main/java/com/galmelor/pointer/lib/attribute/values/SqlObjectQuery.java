/*
 * Answers per-object questions for cadastre layers from the project's database. Each method
 * resolves the layer to a table through ProjectBase, finds the row by its _id and reads IDENT or
 * the coordinates. getRelatedIds goes further and collects the _id values of rows grouped with
 * that object. It chooses one of three grouping rules from the file-type code and the low 32 bits
 * of the project tag, and returns null rather than an empty array when nothing is found.
 */
package com.galmelor.pointer.lib.attribute.values;

import android.database.Cursor;

import app.format.FileType;
import app.format.Version;
import app.bits.BitPacking;

import com.galmelor.pointer.lib.cache.provider.ObjectQuery;
import com.galmelor.pointer.lib.project.ProjectBase;

public class SqlObjectQuery implements ObjectQuery {

	@Override
	public String getIdent(int layerType, int docId, ProjectBase base) {
		// A layerType of -1, a table id of -1 or a null table name all end the lookup with null.
		if (-1 != layerType) {
			int internalId = base.getTableIdForLayer(layerType);
			if (-1 != internalId) {
				String tableName = base.getTableName(internalId);
				if (tableName != null) {

					// Selects the row whose _id equals docId; only the first row is read.
					Cursor cursor = base.getDatabase().query(tableName, new String[] { "IDENT" }, "_id = ?",
							new String[] { Integer.toString(docId) }, null, null, null);
					try {
						if (cursor.moveToFirst()) {
							return cursor.getString(0);
						}

					} finally {
						cursor.close();
					}
				}
			}
		}
		return null;
	}

	@Override
	public double[] getCoordinates(int layerType, int docId, ProjectBase base) {
		if (-1 != layerType) {
			int internalId = base.getTableIdForLayer(layerType);
			if (-1 != internalId) {
				String tableName = base.getTableName(internalId);
				if (tableName != null) {
					Cursor cursor = base.getDatabase().query(tableName, new String[] { "X", "Y" }, "_id = ?",
							new String[] { Integer.toString(docId) }, null, null, null);
					try {
						// A missing row, or a NULL in either X or Y, yields null rather than zero
						// coordinates.
						if (cursor.moveToFirst() && !cursor.isNull(0) && !cursor.isNull(1)) {
							// The array holds Y first, then X.
							return new double[] { cursor.getDouble(1), cursor.getDouble(0) };
						}
					} finally {
						cursor.close();
					}
				}
			}
		}

		return null;
	}

	/**
	 * For CAD, a low part below 196608 (for example 131072) gives IMOTI, exactly 196608 gives
	 * POZEML_IMOTI, and anything above gives POZEMLIMOTI. Every other file-type code gives IMOTI.
	 */
	private String getTableNameForTag(long tag) {
		int version = (int) tag;
		String tableName = null;
		if (FileType.CAD.code == BitPacking.getHigh(tag)) {
			if (196608 > version) {
				tableName = "IMOTI";
			} else if (196608 == version) {
				tableName = "POZEML_IMOTI";
			} else {
				tableName = "POZEMLIMOTI";
			}
		} else {
			tableName = "IMOTI";
		}
		return tableName;
	}

	@Override
	public int[] getRelatedIds(int layerType, int docId, ProjectBase project) {
		if (-1 != layerType) {
			int internalId = project.getTableIdForLayer(layerType);
			if (-1 != internalId) {
				String tableName = project.getTableName(internalId);

				if (tableName != null) {

					// The tag, not the layer, decides which of the three grouping rules below
					// applies.
					long tag = project.getTag();
					String indexTablePath = getTableNameForTag(tag);
					// ZEM rule: rows are related when their entries in the index table from
					// getTableNameForTag, joined on IDENT, share the same IDENTM.
					if (FileType.ZEM.code == BitPacking.getHigh(tag)) {
						Cursor cursor = project.getDatabase()
								.rawQuery(
										"SELECT i.IDENTM FROM " + tableName + " d, " + indexTablePath + " i WHERE d._id = ? AND d.IDENT = i.IDENT",
										new String[] { Integer.toString(docId) });
						try {
							if (cursor.moveToFirst()) {
								// An IDENTM read as integer 0, which also covers NULL, means the
								// object has no group.
								String refIdent = cursor.getInt(0) == 0 ? null : cursor.getString(0);
								if(refIdent == null) {
									return null;
								}
								// The result includes docId's own row, since that row shares its
								// own IDENTM.
								Cursor cursorMutual = project.getDatabase()
										.rawQuery(
												"SELECT d._id FROM " + tableName + " d, " + indexTablePath + " i WHERE i.IDENTM = ? AND d.IDENT = i.IDENT",
												new String[] { refIdent });

								try {
									if(0 == cursorMutual.getCount()) {
										return null;
									}
									// Ids are copied in cursor order by moving to each absolute
									// position.
									int[] refs = new int[cursorMutual.getCount()];
									for(int i = 0 ; i<cursorMutual.getCount();++i) {
										cursorMutual.moveToPosition(i);
										refs[i]=cursorMutual.getInt(0);
									}
									
									return refs;
								} finally {
									cursorMutual.close();
								}
							}
						} finally {
							cursor.close();
						}

					} else if ((int)tag < 196608) {
						Cursor cursor = project.getDatabase().query(tableName, new String[] { "IDENT" }, "_id = ?",
								new String[] { Integer.toString(docId) }, null, null, null);
						try {
							if (cursor.moveToFirst()) {
								int quarterId = cursor.getInt(0) / 100000;
								// A quotient of 0, as for an IDENT under 100000 or a NULL, means
								// there is no group.
								if(0 == quarterId) {
									return null;
								}
								
								// The first cursor is closed before the variable is reused, and
								// the finally blocks below then close the second one.
								cursor.close();
								// The CAST makes the string argument compare as an integer against
								// IDENT / 100000.
								cursor = project.getDatabase().query(tableName, new String[] { "_id" }, "TYPE = 2 AND IDENT / 100000 = CAST(? AS INTEGER) ",
										new String[] { Integer.toString(quarterId) }, null, null, null);
								try {
									if(0 == cursor.getCount()) {
										return null;
									}
									int[] docIds = new int[cursor.getCount()];
									for (int i = 0; i < docIds.length; ++i) {

										cursor.moveToPosition(i);
										docIds[i] = cursor.getInt(0);
									}
									return docIds;
								} finally {
									cursor.close();
								}
							}
						} finally {
							cursor.close();
						}
					} else {
						// Remaining tags parse IDENT with Version(…, 2) and take its getMinor
						// value as the block. TYPE 2 rows whose IDENT starts with that block and a
						// dot are related, so block 7 matches 7.15 but not 17.15; a block of 0
						// returns null.
						Cursor cursor = project.getDatabase().query(tableName, new String[] { "IDENT" }, "_id = ?",
								new String[] { Integer.toString(docId) }, null, null, null);
						try {
							if (cursor.moveToFirst()) {
								Version v = new Version(cursor.getString(0), 2);
								int block = v.getMinor();
								if(0 == block) {
									return null;
								}
								
								cursor.close();
								cursor = project.getDatabase().query(tableName, new String[] { "_id" },
										"TYPE = 2 AND IDENT LIKE '" + block + ".%'", null, null, null, null);
								try {
									if(0 == cursor.getCount()) {
										return null;
									}
									
									int[] docIds = new int[cursor.getCount()];
									for (int i = 0; i < docIds.length; ++i) {

										cursor.moveToPosition(i);
										docIds[i] = cursor.getInt(0);
									}
									return docIds;
								} finally {
									cursor.close();
								}
							}
						} finally {
							cursor.close();
						}
					}
				}
			}

		}
		// Reached when the layer or table is unknown or the object's row is missing.
		return null;
	}
}
