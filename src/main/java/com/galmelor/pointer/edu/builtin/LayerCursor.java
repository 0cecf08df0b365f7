/*
 * Presents the project's tables map as cursor rows, one per table, read at the inherited position.
 * Columns 0 and 1 are ints from the table, 2 and 5 are its name strings, 3 is always 1 and 4 is
 * its long timestamp; reads of any other kind return fixed filler.
 */
package com.galmelor.pointer.edu.builtin;

import android.annotation.TargetApi;

import com.galmelor.pointer.lib.cursor.AbstractCursor;
import com.galmelor.pointer.lib.project.TableInfo;

class LayerCursor extends AbstractCursor {

	final EduProject project;

	LayerCursor(EduProject project) {this.project = project;}

	@Override public int getCount()
	{return project.tables.size();}

	@Override public String[] getColumnNames()
	{return new String[0];}

	@Override public byte[] getBlob(int columnIndex)
	{return new byte[0];}

	@TargetApi(11)
	@Override public int getType(int columnIndex)
	{
		// Six columns are typed; any index outside 0 to 5 throws IndexOutOfBoundsException.
		switch (columnIndex) {
			case 0:
			case 1:
			case 3:
			case 4: return FIELD_TYPE_INTEGER;
			case 2:
		case 5: return FIELD_TYPE_STRING;
			default: throw new IndexOutOfBoundsException();
		}
	}

	@Override public int getInt(int columnIndex)
	{
		// Columns with no int value return -1 before the table is read.
		if (2 == columnIndex || 4 == columnIndex || 5 == columnIndex)
			return -1;
		if (3 == columnIndex)
			return 1;
		// SparseArrayCompat keeps its keys sorted, so position 0 is table 1 and position 5 is
		// table 6.
		final TableInfo table = project.tables.valueAt(position);
		if (table == null)
			return -1;
		if (0 == columnIndex)
			return table.getKind();
		if (1 == columnIndex)
			return table.getOrder();
		throw new IndexOutOfBoundsException("index " + columnIndex + " is out of bounds");
	}

	@Override public long getLong(int columnIndex)
	{
		if (4 != columnIndex)
			return -1L;

		final TableInfo table = project.tables.valueAt(position);
		return table != null ? table.getTimestamp() : -1L;
	}

	@Override public String getString(int columnIndex)
	{
		// Column 5 gives the display name and column 2 the table name; every other column gives
		// null.
		return 5 == columnIndex ? project.tables.valueAt(position).getDisplayName() :
				2 == columnIndex ? project.tables.valueAt(position).getName() : null;
	}

	@Override public float getFloat(int columnIndex)
	{return 0;}

	@Override public double getDouble(int columnIndex)
	{return 0;}

	@Override public short getShort(int columnIndex)
	{return 0;}

	@Override public int getColumnCount()
	{return 0;}

	@Override public String getColumnName(int columnIndex)
	{return null;}

	@Override public boolean isNull(int columnIndex)
	{return false;}
}
