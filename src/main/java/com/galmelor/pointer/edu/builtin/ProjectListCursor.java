/*
 * Lists the built-in projects as cursor rows, with the row count taken from
 * BuiltInProjects.projectIds. Column 0 is the project id and column 1 its name, both reached
 * through rowIndexes; column 2 is the fixed PRESENT lock code and column 3 the long in ids at the
 * same position.
 */
package com.galmelor.pointer.edu.builtin;

import com.galmelor.pointer.lib.cursor.AbstractCursor;
import com.galmelor.pointer.lib.project.ProjectSchema;
import app.schema.TableSchema;

class ProjectListCursor extends AbstractCursor {

	final BuiltInProjects owner;
	/**
	 * Maps a cursor position to an index into projectIds and projectNames, while ids is read by
	 * position directly; both need at least getCount entries.
	 */
	final int[] rowIndexes;
	final long[] ids;

	ProjectListCursor(BuiltInProjects owner, int[] rowIndexes, long[] ids)
	{
		this.owner = owner;
		this.rowIndexes = rowIndexes;
		this.ids = ids;
	}

	@Override public int getCount()
	{return BuiltInProjects.projectIds.length;}

	@Override public String[] getColumnNames()
	{return new String[0];}

	@Override public byte[] getBlob(int columnIndex)
	{return null;}

	@Override public int getType(int columnIndex)
	{return 0;}

	@Override public int getInt(int columnIndex)
	{
		switch (columnIndex) {
			case 0: return BuiltInProjects.projectIds[rowIndexes[position]];
			case 2: return TableSchema.LockState.PRESENT.code;
			default: return 0;
		}
	}

	@Override public long getLong(int columnIndex)
	{return 3 == columnIndex ? ids[position] : 0L;}

	@Override public String getString(int columnIndex)
	{return 1 == columnIndex ? BuiltInProjects.projectNames[rowIndexes[position]] : null;}

	@Override public float getFloat(int columnIndex)
	{return 0;}

	@Override public double getDouble(int columnIndex)
	{return 0;}

	@Override public short getShort(int columnIndex)
	{return 0;}

	/**
	 * The count follows the shared schema, while only columns 0 to 3 return values other than zero
	 * or null.
	 */
	@Override public int getColumnCount()
	{return ProjectSchema.PROPERTIES_COLUMNS.length;}

	@Override public String getColumnName(int columnIndex)
	{return null;}

	@Override public boolean isNull(int columnIndex)
	{return false;}
}
