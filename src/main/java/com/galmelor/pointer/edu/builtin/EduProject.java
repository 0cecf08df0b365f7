/*
 * A built-in project whose four LESO layers and six tables are fixed in code. It keeps its
 * settings in a SharedPreferences file named after the project, feature data in a SQLite file
 * under the app files directory, and tracks and text-style visibility in a second database. The
 * constructor opens both databases, puts every layer into layersById and lists them in the saved
 * z-order; that list then feeds getRenderers, getLayerIdsByType and setZOrder, while LayerCursor
 * reads the tables map directly. Layer setters change the in-memory LayerSettings and save the
 * same value to the preferences with apply(). Several interface members return fixed values or
 * throw UnsupportedOperationException.
 */
package com.galmelor.pointer.edu.builtin;

import android.support.v4.util.SparseArrayCompat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galmelor.pointer.lib.descriptions.ColumnInfo;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.layers.LayerSettings;
import com.galmelor.pointer.lib.project.DataDatabaseHelper;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectDatabaseHelper;
import com.galmelor.pointer.lib.project.TableInfo;
import com.galmelor.pointer.lib.project.TrackDatabaseHelper;
import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.util.DataUtils;
import app.format.FileType;
import geo.drawing.CoordinateSystem;
import drawing.feature.AbstractFeature;
import app.layer.cache.LayerInfo;
import app.schema.TableSchema;
import app.query.PresenceState;
import app.bits.BitPacking;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EduProject extends ProjectBase {

	/**
	 * Supplies the Context for files, preferences, databases and broadcasts.
	 */
	private final BuiltInProjects builtIn;

	/**
	 * Opened once in the constructor from <projectPath>/<name>_data.db and handed out by
	 * getDatabase.
	 */
	private final SQLiteDatabase layerDb;
	/**
	 * Holds _track_data and text_styles_visibility; every track and style-visibility method goes
	 * through it.
	 */
	private final SQLiteDatabase trackDb;

	private final int projectId;

	private final String projectName;
	private final String projectPath;

	/**
	 * Not final because reloadPreferences replaces the handle.
	 */
	private SharedPreferences prefs;

	/**
	 * Layers in z-order, the list index being the position; it holds only the layers named in the
	 * saved order, or all of them when no order is saved.
	 */
	private final ArrayList<LayerSettings> layers = new ArrayList<>(4);
	/**
	 * All four layers by id 1 to 4, whether or not they appear in layers.
	 */
	private final SparseArrayCompat<LayerSettings> layersById = new SparseArrayCompat<>(4);
	/**
	 * Package-private so LayerCursor can read it; keys run 1 to 6, tables 1 to 4 take their
	 * layer's id as the second argument and 5 and 6 take -1.
	 */
	final SparseArrayCompat<TableInfo> tables = new SparseArrayCompat<>(6);

	/**
	 * Becomes PRESENT at the end of construction; setState changes it and broadcasts the change.
	 */
	private TableSchema.LockState state;

	EduProject(BuiltInProjects builtIn, int projectId, String projectName)
	{
		this.builtIn = builtIn;
		this.projectId = projectId;
		this.projectName = projectName;
		// For a project named "demo" this is <filesDir>/demo, and the data database becomes
		// <filesDir>/demo/demo_data.db.
		projectPath = builtIn.context.getFilesDir() + File.separator + this.projectName;

		// One preferences file per project name, so two projects with the same name would share
		// settings.
		prefs = builtIn.context.getSharedPreferences(this.projectName, Context.MODE_PRIVATE);

		DataDatabaseHelper dataDbh = new DataDatabaseHelper(builtIn.context, projectPath + File.separator + this.projectName + "_data.db");
		layerDb = dataDbh.getWritableDatabase();

		TrackDatabaseHelper tracksDbh = new TrackDatabaseHelper(builtIn.context, this.projectName);
		trackDb = tracksDbh.getWritableDatabase();

		// Each layer takes four consecutive EncodedTables entries. Layer n uses slots 4(n-1) to
		// 4(n-1)+3, so layer 3 uses 8 to 11.
		layersById.put(1, new LayerSettings(1, "LESO_c", AbstractFeature.FeatureType.POLYGON, LayerInfo.LayerType.LESO,
				EncodedTables.decodeEntry(this.projectId, 0), EncodedTables.decodeEntry(this.projectId, 1), EncodedTables.decodeEntry(this.projectId, 2), EncodedTables.decodeEntry(this.projectId, 3)));
		layersById.put(2, new LayerSettings(2, "LESO_l", AbstractFeature.FeatureType.LINEAR, LayerInfo.LayerType.LESO,
				EncodedTables.decodeEntry(this.projectId, 4), EncodedTables.decodeEntry(this.projectId, 5), EncodedTables.decodeEntry(this.projectId, 6), EncodedTables.decodeEntry(this.projectId, 7)));
		layersById.put(3, new LayerSettings(3, "LESO_s", AbstractFeature.FeatureType.POINT, LayerInfo.LayerType.LESO,
				EncodedTables.decodeEntry(this.projectId, 8), EncodedTables.decodeEntry(this.projectId, 9), EncodedTables.decodeEntry(this.projectId, 10), EncodedTables.decodeEntry(this.projectId, 11)));
		layersById.put(4, new LayerSettings(4, "LESO_t", AbstractFeature.FeatureType.POINT, LayerInfo.LayerType.LESO,
				EncodedTables.decodeEntry(this.projectId, 12), EncodedTables.decodeEntry(this.projectId, 13), EncodedTables.decodeEntry(this.projectId, 14), EncodedTables.decodeEntry(this.projectId, 15)));

		// The same packed value that getTag and getIdByName return; every table carries it.
		final long tag = BitPacking.pack(FileType.ZEM.code, 131082);
		tables.put(1, new TableInfo(1, 1, tag, "LESO_c_data", null));
		tables.put(2, new TableInfo(2, 2, tag, "LESO_l_data", null));
		tables.put(3, new TableInfo(3, 3, tag, "LESO_s_data", null));
		tables.put(4, new TableInfo(4, 4, tag, "LESO_t_data", null));
		tables.put(5, new TableInfo(5, -1, tag, "podotdeli", null));
		tables.put(6, new TableInfo(6, -1, tag, "podotdeli1", null));

		final String order = prefs.getString("order", null);
		// Without a saved order the walk runs from the highest index down, so layers becomes 4, 3,
		// 2, 1 and polygon label settings stay as loaded.
		if (null == order)
			for (int i = layersById.size() - 1; 0 <= i; i--) {
				LayerSettings layer = layersById.valueAt(i);
				if (null == layer)
					continue;
				layer.loadSettings(prefs);
				layers.add(layer);
			}
		else for (String item : order.split(",")) {
			try {
				// Entries are parsed one by one: "3,x,9,1" logs x and 9 and yields layers 3 and 1,
				// and a repeated id such as "1,1" adds the same layer twice. Layers left out stay
				// in layersById but getRenderers never reaches them.
				LayerSettings layer = layersById.get(Integer.parseInt(item));
				if (null == layer) {
					Log.e(getClass().getSimpleName(), "Can't find layer with id " + item);
					continue;
				}
				layer.loadSettings(prefs);
				// Runs after loadSettings, so polygon layers always end up with labels present and
				// shown, whatever loadSettings set.
				if (AbstractFeature.FeatureType.POLYGON.equals(layer.getGeometryType())) {
					layer.setLabelState(PresenceState.PRESENT);
					layer.setLabelsShown(true);
				}
				layers.add(layer);

			} catch (NumberFormatException nfe) {Log.e(EduProject.class.getSimpleName(), "Can't convert string " + item + " to layer id");}
		}
		state = TableSchema.LockState.PRESENT;
	}

	@Override protected SharedPreferences.Editor getPreferencesEditor()
	{return prefs.edit();}

	public void loadLayerSettings()
	{
		// Re-reads every layer in layersById, including those missing from layers; the list itself
		// is not rebuilt.
		for (int i = 0; i < layersById.size(); i++) {
			LayerSettings layer = layersById.valueAt(i);
			if (null != layer)
				layer.loadSettings(prefs);
		}
	}

	@Override public void updateLayer(int layerId) {}

	@Override protected Context getContext()
	{return builtIn.context;}

	@Override public String getName()
	{return projectName;}

	@Override public String getPath()
	{return projectPath;}

	@Override public TableSchema.LockState getState()
	{return state;}

	/**
	 * Only the LESO polygon pairing has a column, at index 1; any other pairing gives -1.
	 */
	@Override public int findColumnIndex(LayerInfo.LayerType layerType, AbstractFeature.FeatureType featureType)
	{return LayerInfo.LayerType.LESO.equals(layerType) && AbstractFeature.FeatureType.POLYGON.equals(featureType) ? 1 : -1;}

	@Override public String getZone()
	{return prefs.getString("cs_zone", null);}

	@Override public String getDescription()
	{return prefs.getString("description", "");}

	@Override public String getTitle()
	{return getDescription();}

	/**
	 * Swaps the layers at the two list positions (the list position is the z-order) and saves
	 * the new "order".
	 */
	@Override public void setZOrder(int layerId, int zOrder)
	{
		// Both arguments are list positions; one outside 0 to size-1 makes Collections.swap throw
		// IndexOutOfBoundsException before anything is saved.
		Collections.swap(layers, layerId, zOrder);
		// The order string is rebuilt from the whole list: ids [4, 3, 2, 1] with setZOrder(0, 3)
		// are saved as "1,3,2,4".
		final StringBuilder order = new StringBuilder();
		for (LayerSettings layer : layers)
			order.append(0 == order.length() ? "" : ",").append(layer.getLayerId());
		prefs.edit().putString("order", order.toString()).apply();
	}

	@Override public Cursor queryStyles(int layerId)
	{return null;}

	@Override public int getColumnKind(int layerId)
	{
		LayerSettings layer = layersById.get(layerId);
		// An unknown id returns the fixed constant rather than a style count.
		return null == layer ? 2130738944 : layer.getStyleCount();
	}

	@Override public String getColumnComment(int layerId)
	{
		LayerSettings layer = layersById.get(layerId);
		return null == layer ? null : layer.getName();
	}

	@Override public int size()
	{return -1;}

	@Override public long getOffset(int layerId)
	{return getTag();}

	/**
	 * Updates only rows that already exist, storing true as 1 and false as 0; queryTableRows is
	 * what inserts the rows.
	 */
	@Override public void setStyleVisibility(int layerId, int styleId, boolean visible)
	{trackDb.execSQL("UPDATE text_styles_visibility SET visible = ? WHERE layer = ? AND style = ?", new Object[]{visible ? 1 : 0, layerId, styleId});}

	/**
	 * Stores styleId as the layer's style count and under "<name>.color", a key built from the
	 * layer name rather than its id.
	 */
	@Override public void setColumnOrder(int layerId, int styleId)
	{
		LayerSettings layer = layersById.get(layerId);
		if (null != layer) {
			layer.setStyleCount(styleId);
			prefs.edit().putInt(layer.getName() + ".color", styleId).apply();
		}
	}

	@Override public void setColumnSize(int layerId, int styleCount) {}

	@Override public LayerInfo.LayerType getKeyInfo(int layerId)
	{
		LayerSettings layer = layersById.get(layerId);
		return null == layer ? null : layer.getDrawMode();
	}

	@Override public PresenceState getColumn(int layerId)
	{
		LayerSettings layer = layersById.get(layerId);
		return null == layer ? PresenceState.NOT_PRESENT : layer.getLabelState();
	}

	public void reloadPreferences()
	{prefs = builtIn.context.getSharedPreferences(projectName, Context.MODE_PRIVATE);}

	@Override public void setState(TableSchema.LockState state)
	{
		this.state = state;
		// The local broadcast reaches receivers in this process only and carries the project id so
		// they can tell projects apart.
		final Intent intent = new Intent("ACTION_STATE");
		intent.putExtra("com.galmelor.pointer.project_id", projectId);
		LocalBroadcastManager.getInstance(builtIn.context).sendBroadcast(intent);
	}

	@Override public double[] getValues()
	{return new double[]{DataUtils.getDouble(prefs, "rx", 0.0), DataUtils.getDouble(prefs, "ry", 0.0)};}

	/**
	 * Defaults are 0, 0 and a scale of 7/1000 = 0.007 until setTransform saves a viewport.
	 */
	@Override public float[] getViewport()
	{return new float[]{prefs.getFloat("view_x", 0), prefs.getFloat("view_y", 0), prefs.getFloat("view_scale", 7f / 1000)};}

	/**
	 * Reads indices 0 to 2, so the array needs at least three elements.
	 */
	@Override public void setTransform(float[] viewport)
	{prefs.edit().putFloat("view_x", viewport[0]).putFloat("view_y", viewport[1]).putFloat("view_scale", viewport[2]).apply();}

	@Override public CoordinateSystem getLayerSet()
	{return CoordinateSystem.NE;}

	@Override public void setExtent(double[] extent)
	{throw new UnsupportedOperationException();}

	@Override public SQLiteDatabase getDatabase()
	{return layerDb;}

	@Override public int insertTrackData(int layerId, ArrayDeque<TrackData> trackData, boolean beginTransaction, boolean setTransactionSuccesful)
	{
		// -1 asks for a new track: with tracks 0 to 2 stored, getLayerCount gives 3.
		if (-1 == layerId)
			layerId = getLayerCount();
		// One ContentValues is reused; each entry overwrites the same keys while track stays
		// fixed.
		final ContentValues values = new ContentValues(6);
		values.put("track", layerId);
		// The method always opens its own transaction, whatever the flags say.
		trackDb.beginTransaction();
		int insertCount = 0;
		try {
			// Drains the deque, so the caller's deque is empty afterwards; only inserts that
			// return a row id are counted.
			while (0 < trackData.size()) {
				TrackData entry = trackData.pollFirst();
				if (null == entry)
					continue;
				values.put("northing", entry.getId());
				values.put("easting", entry.getType());
				values.put("timestamp", entry.getTimestamp());
				values.put("latitude", entry.getLatitude());
				values.put("longitude", entry.getLongitude());
				values.put("mark", entry.getLabel());
				if (-1L != trackDb.insert("_track_data", null, values))
					insertCount++;
			}

			// When this flag is set a break row follows the batch, and it is not counted in
			// insertCount.
			if (beginTransaction) {
				// a row without coordinates marks a break in the track
				values.putNull("northing");
				values.putNull("easting");
				values.putNull("latitude");
				values.putNull("longitude");
				values.putNull("mark");
				values.put("timestamp", new Date().getTime());
				trackDb.insert("_track_data", null, values);
			}
			// If an insert throws before this point, endTransaction in the finally block rolls
			// back the whole batch, the break row included.
			trackDb.setTransactionSuccessful();
		} finally {trackDb.endTransaction();}
		return insertCount;
	}

	// The viewed track is stored, then the map hears of it (TRACK_CHANGED) and redraws.
	@Override public void notifyTrackChanged(int layerId)
	{prefs.edit().putInt("viewed_track", layerId).apply(); super.notifyTrackChanged(layerId);}

	/**
	 * Ids come back in z-order and only for layers in the list; a type with no match gives an
	 * empty array.
	 */
	public int[] getLayerIdsByType(AbstractFeature.FeatureType geometryType)
	{
		ArrayList<Integer> layersById = new ArrayList<>();
		for (LayerSettings layer : layers)
			if (layer.getGeometryType().equals(geometryType))
				layersById.add(layer.getLayerId());
		int[] out = new int[layersById.size()];
		for (int i = 0; i < layersById.size(); i++)
			out[i] = layersById.get(i);
		return out;
	}

	@Override public void removeColumn(int layerId)
	{throw new UnsupportedOperationException();}

	/**
	 * Ignores value and always returns the fixed tag.
	 */
	@Override public long getIdByName(String value)
	{return BitPacking.pack(FileType.ZEM.code, 131082);}

	/**
	 * Compares case-insensitively and returns the first match in key order: "leso_s_data" gives 3,
	 * and an unknown name gives 0.
	 */
	@Override public int getTableIdByName(String name)
	{
		for (int i = 0; i < tables.size(); i++)
			if (tables.valueAt(i).getName().equalsIgnoreCase(name))
				return tables.keyAt(i);
		return 0;
	}

	@Override public int getTableIdForLayer(int layerId)
	{
		// Deletes every _track_data row of that track and returns how many were removed.
		return trackDb.delete("_track_data", "track = ?", new String[]{Integer.toString(layerId)});
	}

	@Override public int getProjectId()
	{return projectId;}

	/**
	 * The pair saved by moveLayer, each -1 until it is first saved.
	 */
	@Override public int[] getLayerIds()
	{return new int[]{prefs.getInt("query_layer", -1), prefs.getInt("query", -1)};}

	@Override public void moveLayer(int srcId, int dstId)
	{prefs.edit().putInt("query_layer", srcId).putInt("query", dstId).apply();}

	@Override public String getTableName(int layerId)
	{
		TableInfo table = tables.get(layerId);
		return null == table ? null : table.getName();
	}

	@Override public boolean isColumnKey(int layerId)
	{
		LayerSettings layer = layersById.get(layerId);
		return null != layer && layer.isLabelsShown();
	}

	/**
	 * Toggles labels only, saved as "<id>.show_labels"; setColumnNullable handles whether the
	 * layer is drawn.
	 */
	@Override public void setVisible(int layerId, boolean visible)
	{
		LayerSettings layer = layersById.get(layerId);
		if (null != layer) {
			layer.setLabelsShown(visible);
			prefs.edit().putBoolean(Integer.toString(layer.getLayerId()) + ".show_labels", visible).apply();
		}
	}

	/**
	 * Sets whether the layer is drawn, saved as "<id>.visible"; getRenderers skips layers with
	 * this off.
	 */
	@Override public void setColumnNullable(int layerId, boolean visible)
	{
		LayerSettings layer = layersById.get(layerId);
		if (null != layer) {
			layer.setVisible(visible);
			prefs.edit().putBoolean(Integer.toString(layerId) + ".visible", visible).apply();
		}
	}

	/**
	 * Each call returns a fresh cursor over the tables map, one row per table.
	 */
	@Override public Cursor queryLayers()
	{return new LayerCursor(this);}

	@Override public LayerSettings getLayer(int layerId)
	{return layersById.get(layerId);}

	/**
	 * The id stored by notifyTrackChanged, or -1 before any.
	 */
	@Override public int getCurrentId()
	{return prefs.getInt("viewed_track", -1);}

	/**
	 * A single project-wide flag that isOpen reads back, default false.
	 */
	@Override public void setAllVisible(boolean visible)
	{prefs.edit().putBoolean("show_track", visible).apply();}

	@Override public boolean isOpen()
	{return prefs.getBoolean("show_track", false);}

	@Override public int getLayerCount()
	{
		// The next free track id is the highest stored id plus one: ids 0, 1 and 5 give 6.
		final Cursor c = trackDb.rawQuery("SELECT MAX(track) FROM _track_data", null);
		try {return c.moveToFirst() ? c.getInt(0) + 1 : 0;} finally {c.close();}
	}

	/**
	 * Layer ids 1 to 4 map to themselves (table n is layer n's data table). Any other id gives -1.
	 */
	@Override public int getColumnLength(int layerId)
	{return 1 <= layerId && layerId <= 4 ? layerId : -1;}

	/**
	 * Same mapping as getColumnLength: 1 to 4 return themselves, anything else gives -1.
	 */
	@Override public int getColumnWidth(int layerId)
	{return 1 <= layerId && layerId <= 4 ? layerId : -1;}

	@Override public SQLiteDatabase getWritableDatabase2()
	{return trackDb;}

	@Override public long[] getTrackTimestamps(int layerId)
	{
		return new long[0];
	}

	@Override
	public LayerInfo.LayerType[] getLayerTypes()
	{
		final LayerInfo.LayerType[] result = new LayerInfo.LayerType[1];
		result[0] = LayerInfo.LayerType.LESO;
		return result;
	}

	@Override
	public boolean renameTable(int layerId, String name)
	{return false;}

	@Override	
	public ColumnInfo[] getStyles()
	{
		return new ColumnInfo[0];
	}

	@Override
	public PresenceState getReference(int layerId)
	{
			// PRESENT exactly for table ids 1 to 6.
			return null == tables.get(layerId) ? PresenceState.NOT_PRESENT : PresenceState.PRESENT;
	}

	@Override
	public String getLayerName(int layerId) {
		return null;
	}

	@Override
	public String getTableName2(int i) {
		return null;
	}

	@Override
	public List<? extends BaseLayer> getRenderers() {
		ArrayList<BaseLayer> out = new ArrayList<>(layers.size());
		// Walks from the last list position to the first, skipping hidden layers and those
		// createRenderer returns null for; layers [4, 3, 2, 1] with 2 hidden give renderers for 1,
		// 3 and 4.
		for (int i = layers.size() - 1; 0 <= i; i--) {
			final LayerSettings layerSettings = layers.get(i);
			if (!layerSettings.isVisible())
				continue;
			final BaseLayer renderer = createRenderer(layerSettings);
			if (null == renderer) {
				Log.e(EduProject.class.getSimpleName(), "Error getting layer " + layerSettings.getName());
				continue;
			}
			out.add(renderer);
		}
		return out;
	}

	@Override
	public List<LayerSettings> getLayers() {
		// Returns the field itself, so a caller that reorders it changes the z-order without
		// saving "order".
		return layers;
	}

	@Override
	public BaseLayer getRenderer(int index) {
		// Looks up by layer id, not by list position.
		final LayerSettings layerSettings = layersById.get(index);
		return null == layerSettings ? null : createRenderer(layerSettings);
	}

	@Override
	public Cursor queryTracks(int layerId) {
		// Rows come back sorted by timestamp, break rows included.
		return trackDb.query("_track_data", ProjectDatabaseHelper.TRACK_DATA_COLUMNS,
				"track = ?", new String[]{Integer.toString(layerId)}, null, null, "timestamp");
	}

	@Override
	public Cursor queryTableData(int layerId) {
		return null;
	}

	/**
	 * The text styles of a layer (_id, layer, style, visible), one per style that saveTextStyles
	 * listed under "<layerId>.styles"; a style not yet in text_styles_visibility is visible.
	 */
	@Override
	public Cursor queryTableRows(int layerId) {
		// A missing preference splits to a single empty string, which the isEmpty check skips, so
		// no rows are added.
		for (String style : prefs.getString(layerId + ".styles", "").split(","))
			if (!style.isEmpty())
				trackDb.execSQL("INSERT OR IGNORE INTO text_styles_visibility (layer, style) VALUES (?, ?)", new Object[]{layerId, style});
		return trackDb.query("text_styles_visibility", ProjectDatabaseHelper.TEXT_STYLE_VISIBILITY_COLUMNS,
				"layer = ?", new String[]{Integer.toString(layerId)}, null, null, "style");
	}

	@Override
	public long getTag() {
		// Also returned by getOffset for every layer.
		return BitPacking.pack(FileType.ZEM.code, 131082);
	}
}
