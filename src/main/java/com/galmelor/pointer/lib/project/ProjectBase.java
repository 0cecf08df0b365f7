package com.galmelor.pointer.lib.project;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galmelor.pointer.lib.descriptions.ColumnInfo;
import com.galmelor.pointer.lib.descriptions.DescriptionDataset;
import com.galmelor.pointer.lib.descriptions.DescriptionRegistry;
import com.galmelor.pointer.lib.project.track.TrackData;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.layers.LayerSettings;
import com.galmelor.pointer.lib.layers.LineLayer;
import com.galmelor.pointer.lib.layers.PointLayer;
import com.galmelor.pointer.lib.layers.PolygonLayer;
import com.galmelor.pointer.lib.layers.TrackLayer;
import geo.drawing.CoordinateSystem;
import cache.AttributeCache;
import cache.AttributeCacheInfo;
import app.layer.cache.LayerInfo;
import drawing.feature.AbstractFeature;
import app.query.PresenceState;
import app.schema.TableSchema;
import app.resource.ColumnType;
import app.resource.SqlDatabase;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public abstract class ProjectBase implements TableSchema {
  // per-project layers, reopened when the current id changes
  private TrackLayer trackTable = null;
  private TrackLayer areaTable = null;
  private TrackLayer marksTable = null;

  public ProjectBase() {
  }

  /**
   * Builds a line, polygon or point layer from the settings, giving each the same four digests,
   * colour and draw mode. Any other geometry type, or any exception thrown while building, yields
   * null, so callers must handle a missing renderer.
   */
  protected BaseLayer createRenderer(final LayerSettings settings) {
    try {
      switch (settings.getGeometryType()) {
        case LINEAR:
          BaseLayer lineLayer = new LineLayer(settings.getLayerId(), this, settings.getName(),
                  new DigestBlocks(settings.getAttrDigest(), settings.getGeometryDigest(),
                          settings.getIndexDigest(), settings.getTextDigest()));
          // getStyleCount() is read as a packed ARGB int, and each channel is scaled to 0..1. For
          // example, 0xFF00FF00 becomes {0, 1, 0, 1}, which is opaque green.
          lineLayer.setColor(new float[]{Color.red(settings.getStyleCount()) / 255f,
                  Color.green(settings.getStyleCount()) / 255f,
                  Color.blue(settings.getStyleCount()) / 255f,
                  Color.alpha(settings.getStyleCount()) / 255f});
          lineLayer.setRenderMode(settings.getDrawMode());
          return lineLayer;
        case POLYGON:
          BaseLayer polygonLayer = new PolygonLayer(settings.getLayerId(), this, settings.getName(),
                  new DigestBlocks(settings.getAttrDigest(), settings.getGeometryDigest(),
                          settings.getIndexDigest(), settings.getTextDigest()));
          polygonLayer.setColor(new float[]{Color.red(settings.getStyleCount()) / 255f,
                  Color.green(settings.getStyleCount()) / 255f,
                  Color.blue(settings.getStyleCount()) / 255f,
                  Color.alpha(settings.getStyleCount()) / 255f});
          polygonLayer.setRenderMode(settings.getDrawMode());
          return polygonLayer;
        case POINT:
          BaseLayer pointLayer = new PointLayer(settings.getLayerId(), this, settings.getName(),
                  new DigestBlocks(settings.getAttrDigest(), settings.getGeometryDigest(),
                          settings.getIndexDigest(), settings.getTextDigest()));
          pointLayer.setColor(new float[]{Color.red(settings.getStyleCount()) / 255f,
                  Color.green(settings.getStyleCount()) / 255f,
                  Color.blue(settings.getStyleCount()) / 255f,
                  Color.alpha(settings.getStyleCount()) / 255f});
          pointLayer.setRenderMode(settings.getDrawMode());
          return pointLayer;
        default:
          break;
      }
    } catch (Exception e) {
      // The failure is only printed; execution falls through to the null return below.
      e.printStackTrace();
    }
    return null;
  }

  public String[] getColumnNames(final String tableName) {
    Cursor cInfo = getDatabase().rawQuery("PRAGMA table_info (" + tableName + ")", null);
    try {
      if (cInfo.moveToFirst()) {
        String columnNames[] = new String[cInfo.getCount()];
        for (int i = 0; i < columnNames.length; i++) {
          // Rows are visited by index so that the result keeps the table's declared column order.
          cInfo.moveToPosition(i);
          columnNames[i] = cInfo.getString(1);
        }
        return columnNames;
      } else {
        return new String[0];
      }
    } finally {
      cInfo.close();
    }
  }

  protected abstract Context getContext();

  public abstract SQLiteDatabase getDatabase();

  public abstract boolean isOpen();

  public abstract void updateLayer(final int layerId);

  public abstract int getTableIdByName(String tableNmae);

  public abstract int getTableIdForLayer(int layerId);

  public abstract String getTableName2(final int layerId);

  public abstract String getZone();

  /**
   * Closes only the main track layer; the cached area and marks layers stay open until their
   * getters replace them.
   */
  public void releaseTrackTable() {
    if (trackTable != null) {
      trackTable.close();
      trackTable = null;
    }
  }

  /**
   * Returns the "_area" track layer for the current id and reuses the cached one while its track
   * index still matches. Returns null when the project is closed, the current id is -1, or
   * constructing the layer throws. In that last case the field stays null, so the next call
   * retries.
   */
  public TrackLayer getAreaTable() {
    final int currentProjectId = getCurrentId();
    if (isOpen() && -1 != currentProjectId) {
      if (areaTable != null) {
        // A cached layer opened for an earlier id is closed before it is replaced, so that only
        // one area layer is held at a time.
        if (areaTable.getTrackIndex() != currentProjectId) {
          areaTable.close();
          areaTable = null;
        }
      }
      if (areaTable == null) {
        try {
          areaTable = new TrackLayer(this, "_area", currentProjectId);
        } catch (Exception e) {
          return null;
        }
      }

      return areaTable;

    } else {
      return null;
    }
  }

  @Override
  public SqlDatabase getData() {
    // A new store wrapper is created on every call; nothing is cached.
    return new SqliteProjectStore(this);
  }

  /**
   * Works like getAreaTable, but for the "_marks" table and the marksTable field.
   */
  public TrackLayer getMarksTable() {
    final int currentProjectId = getCurrentId();
    if (isOpen() && -1 != currentProjectId) {
      if (marksTable != null) {
        if (marksTable.getTrackIndex() != currentProjectId) {
          marksTable.close();
          marksTable = null;
        }
      }
      if (marksTable == null) {
        try {
          marksTable = new TrackLayer(this, "_marks", currentProjectId);
        } catch (Exception e) {
          return null;
        }
      }

      return marksTable;

    } else {
      return null;
    }
  }
  public abstract List<LayerSettings> getLayers();

  public abstract Cursor queryTableData(final int tableId);

  public abstract CoordinateSystem getLayerSet();

  public abstract Cursor queryTableRows(int layerId);

  public abstract long[] getTrackTimestamps(int trackId);

  public String[] getColumnNamesForLayer(int layerId) {
    // The value from getColumnWidth is used as a table id; -1 means the layer has no table, and
    // the method then returns null rather than an empty array.
    int tableId = getColumnWidth(layerId);
    if (-1 == tableId) {
      return null;
    } else {
      return getColumnNames(getTableName(tableId));
    }
  }

  /**
   * Works like getAreaTable, but for the "_track" table. releaseTrackTable clears this same field.
   */
  public TrackLayer getTrackTable() {
    final int currentProjectId = getCurrentId();
    if (isOpen() && -1 != currentProjectId) {
      if (trackTable != null) {
        if (trackTable.getTrackIndex() != currentProjectId) {
          trackTable.close();
          trackTable = null;
        }
      }
      if (trackTable == null) {
        try {
          trackTable = new TrackLayer(this, "_track", currentProjectId);
        } catch (Exception e) {
          return null;
        }
      }

      return trackTable;

    } else {
      return null;
    }
  }

  public abstract Cursor queryStyles(int layerId);

  /**
   * Does anything only for point layers whose attribute cache at <path>/<name>/<name> reports the
   * TEXTLABEL type. It writes each distinct value of the data table's "type" column into
   * preferences.
   */
  public void saveTextStyles(int layerId) {
    final LayerSettings settings = getLayer(layerId);
    if (settings == null) {
      return;
    }
    if (!AbstractFeature.FeatureType.POINT.equals(settings.getGeometryType())) {
      return;
    }
    
    final String layerFilePath = getPath() + File.separator + settings.getName() + File.separator + settings.getName();
    // The value from getColumnWidth is passed on as the table id; a null table name stops the
    // method after logging.
    final int tableId = getColumnWidth(settings.getLayerId());
    final String tableName = getTableName(tableId);
    if (tableName == null) {
      Log.e(this.getClass().getSimpleName(), "Layer " + settings.getName() + " doesn't have data table");
      return;
    }
    
    AttributeCacheInfo cacheInfo = new AttributeCacheInfo(layerFilePath);
    
    if (AttributeCache.AttributeType.TEXTLABEL.equals(cacheInfo.getType())) {

      final SharedPreferences.Editor prefs = getPreferencesEditor();
      if (prefs == null) {
        return;
      }
      // query(true, ...) is a DISTINCT query, so each style number is written once. No order is
      // requested, so the list follows the order the database returns.
      Cursor cStyles = getDatabase().query(true, tableName, new String[]{"type"}, 
        null, null, null, null, null, null);
      
      try {
        // save style numbers to Android's preferences
        StringBuilder sb = new StringBuilder();

        while (cStyles.moveToNext()) {
          if (sb.length() > 0) {
            sb.append(",");
          }
          final int style = cStyles.getInt(0);
          sb.append(style);

          // For example, layer 7 with types 1 and 3 gets "7.style.1" and "7.style.3" set to true,
          // and then "7.styles" set to "1,3".
          prefs.putBoolean(settings.getLayerId() + ".style." + style, true);
        }

        prefs.putString(settings.getLayerId() + ".styles", sb.toString());
        // apply() commits the editor asynchronously; the values are not yet on disk when this
        // method returns.
        prefs.apply();

      } finally {
        cStyles.close();
      }
    
    }
  }

  public abstract String getLayerName(int layerId);
  public abstract BaseLayer getRenderer(final int layerId);

  protected abstract SharedPreferences.Editor getPreferencesEditor();

  public void notifyTrackChanged(int trackId) {
    // The broadcast goes through LocalBroadcastManager, so only receivers registered with it in
    // this process get the project and track ids.
    Intent intent = new Intent("TRACK_CHANGED").putExtra("com.galmelor.pointer.project_id", getProjectId()).putExtra("com.galmelor.pointer.track_id", trackId);
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
  }

  public void sendTagEvent() {
    // Pushes a new DescriptionDataset built from getTag() into the static DescriptionRegistry, so
    // the tag affects state beyond this project.
    DescriptionRegistry.setDescriptions(new DescriptionDataset(getTag()));
  }

  /**
   * Get an array of column names in the data table by column type
   * @param tableName table name
   * @param type data column type
   * @return list of columns of specified type or null if the table info can't be read
   */
  public ArrayList<String> getColumnsOfType(final String tableName, final ColumnType type) {
    // Builds one statement, SELECT typeof(c1), typeof(c2), ... FROM table, and matches each
    // column's storage class in the first row against ColumnType.describe(type).
    SQLiteDatabase db =  getDatabase();
    Cursor cInfo = db.rawQuery("PRAGMA table_info (" + tableName + ")", null);
    try {
      if (!cInfo.moveToFirst()) {
        return null;
      }
      int col = cInfo.getColumnIndex("type");
      if (col == -1) {
        return null;
      }
      int nameCol = cInfo.getColumnIndex("name");
      if (nameCol == -1) {
        return null;
      }
      final ArrayList<String> result = new ArrayList<String>(cInfo.getCount());
      String match = ColumnType.describe(type);

      // get a single row of data and check its type using sqlite
      StringBuilder sbQuery = new StringBuilder("SELECT ");
      do {
        sbQuery.append("typeof(");
        sbQuery.append(cInfo.getString(nameCol));
        sbQuery.append(")");
        sbQuery.append( (cInfo.isLast() ? " " : ", "));
      } while (cInfo.moveToNext());
      sbQuery.append("FROM ").append(tableName);
      Cursor cData = db.rawQuery(sbQuery.toString(), null);

      try {
        if (cData.getColumnCount() != cInfo.getCount()) {
          return null;
        } else {
          // An empty table has no row to test, so the result is an empty list, not null.
          if (!cData.moveToFirst()) {
            return result;
          }
          for (int i = 0; i < cInfo.getCount(); i++) {
            cInfo.moveToPosition(i);
            // Only the first row decides the type. A NULL there gives typeof "null", so that
            // column is not matched. For example, with a first row (1, 'x', 2.5) and a match of
            // "real", only the third column's name is added.
            if (match.equalsIgnoreCase(cData.getString(i))) {
              result.add(cInfo.getString(nameCol));
            }
          }
        }
      } finally {
        cData.close();
      }
      return result;
    } finally {
      cInfo.close();
    }
    
  }

  /**
   * Get an array of column names in data table associated with layer by column type
   * @param layerId layer id
   * @param type column type
   * @return list of columns of specified type or null if the table info can't be read
   */
  public ArrayList<String> getColumnsOfType(final int layerId, final ColumnType type) {
    // The table name is the value returned for the layer plus the suffix "_data".
    return getColumnsOfType(getColumnComment(layerId) + "_data", type);
  }

  public abstract void setStyleVisibility(final int layerId, final int style, final boolean isVisible);

  public abstract int getLayerCount();

  public abstract void setVisible(final int layerId, final boolean isVisible);

  public abstract List<? extends BaseLayer> getRenderers();

  public abstract void moveLayer(int fromPosition, int toPosition);

  public abstract void setZOrder(int layerId, int zOrder);

  public abstract void setAllVisible(boolean isVisible);

  public void notifyLabelsChanged(int layerId, PresenceState state) {
    // The layer is refreshed only when labels are PRESENT; the "generate_labels" broadcast is sent
    // in every state.
    if (PresenceState.PRESENT.equals(state)) {
      updateLayer(layerId);
    }
    Intent unsetLabelsIntent = new Intent("generate_labels").putExtra("com.galmelor.pointer.project_id", getProjectId()).putExtra("com.galmelor.pointer.layer_id", layerId);
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(unsetLabelsIntent);
  }

  public abstract long getIdByName(String recordName);

  public abstract int insertTrackData(final int trackIndex, final ArrayDeque<TrackData> points, boolean isMainTrack, boolean isShort);

  public abstract int getCurrentId();
  public abstract int getProjectId();
  public abstract int[] getLayerIds();
  public abstract SQLiteDatabase getWritableDatabase2();
  public abstract LayerInfo.LayerType[] getLayerTypes();
  public abstract LayerSettings getLayer(int layerId);
  public abstract Cursor queryLayers();

  public abstract Cursor queryTracks(int parentId);

  public abstract boolean renameTable(int tableId, String newName);

  public abstract float[] getViewport();
  public abstract ColumnInfo[] getStyles();
  public abstract void setExtent(double[] bounds);
  public abstract void setTransform(float[] transformMatrix);
}
