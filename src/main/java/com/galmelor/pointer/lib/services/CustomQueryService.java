/*
 * Builds a query cache that maps row ids of one project table to color ids, then refreshes the
 * matching layer, and broadcasts progress locally while it works. The intent's extras are checked
 * first, and a missing project, table, layer or directory ends the work silently. Rows are matched
 * either by value against a temporary value/color table or by lower/upper bounds carried in a
 * range list. The project is locked during the work and set back to PRESENT on every exit,
 * including early returns and exceptions.
 */
package com.galmelor.pointer.lib.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.layers.BaseLayer;
import com.galmelor.pointer.lib.project.ProjectBase;
import com.galmelor.pointer.lib.project.ProjectFactoryHolder;
import com.galmelor.pointer.lib.util.IntRange;

import app.schema.TableSchema;
import cache.QueryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomQueryService extends IntentService {

	/**
	 * IntentService needs a worker thread name, and intents are handled one at a time on that
	 * thread.
	 */
	public CustomQueryService() {
		super("CustomQueryService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int projectId = intent.getIntExtra("com.galmelor.pointer.project_id", -1);
		if (-1 == projectId) {
			return;
		}
		ProjectBase project = ProjectFactoryHolder.getFactory().createProjectStore(getApplicationContext()).getProject(projectId);
		if (project == null) {
			return;
		}
		int table_id = intent.getIntExtra("com.galmelor.pointer.table_id", -1);
		if (-1 == table_id) {
			return;
		}
		String tableName = project.getTableName(table_id);
		int layerId = project.getColumnLength(project.getTableIdByName(tableName));
		if (-1 == layerId) {
			return;
		}
		String layerDir = project.getColumnComment(layerId);
		if (layerDir == null) {
			return;
		}

		// A single broadcast intent is reused for every message, so each progress broadcast
		// carries the project id, layer id and status text, and only max and progress change.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		Intent broadcastIntent = new Intent("ACTION_PROGRESS");
		broadcastIntent.putExtra("com.galmelor.pointer.project_id", projectId);
		broadcastIntent.putExtra("com.galmelor.pointer.layer_id", layerId);
		broadcastIntent.putExtra("com.galmelor.pointer.status_message", getString(R.string.executing_query));
		// The cache path repeats the layer directory, so for project path /p and directory roads
		// it becomes /p/roads/roads.
		String path = project.getPath() + File.separator + layerDir + File.separator + layerDir;
		// The lock is taken just before the try so that the outer finally always releases it, even
		// on the early returns inside.
		project.setState(TableSchema.LockState.LOCKED);
		try {
			BaseLayer layer = project.getRenderer(layerId);
			if (layer == null) {
				Log.e("CustomQueryService", "Can't get layer with id " + layerId);
				return;
			}

			// The layer's row count sizes the cache and is also sent as the progress maximum.
			final int count = layer.getCount();
			if (count <= 0) {
				Log.w("CustomQueryService", "Layer size is 0");
				return;
			}

			broadcastIntent.putExtra("com.galmelor.pointer.max", count);

			QueryCache queryCache = null;
			try {
				queryCache = new QueryCache(path, count, 0);
				int lastPercent = 0;
				int i = 0;

				try {
					final String field = intent.getStringExtra("com.galmelor.pointer.field");
					ArrayList<IntRange> colors = intent.getParcelableArrayListExtra("com.galmelor.pointer.query_colors");
					if (null == colors) {
						// without ranges, value/color pairs are read from a temporary table that is dropped afterwards
						Cursor cursor = project.getDatabase().query("_temp_colors_for_query_0",
								new String[]{"data",
										"color"},
								null, null, null, null, null);
						try {
							while (cursor.moveToNext()) {
								String value = cursor.getString(0);
								int color_id = cursor.getInt(1);
								Cursor c = project.getDatabase().query(tableName,
										new String[]{"_id"},
										quoteIdentifier(field) + " = ?", new String[]{value}, null, null, null);

								try {
									while (c.moveToNext()) {
										queryCache.putEntry(c.getInt(0), color_id, true);
										Log.v("CustomQueryService", c.getString(0));
										i++;
										// Progress is the raw row count, sent once per 100 rows:
										// at i = 100, p becomes 1 and a broadcast goes out, and
										// the next one follows at i = 200.
										int p = i / 100;
										if (p != lastPercent) {
											broadcastIntent.putExtra("com.galmelor.pointer.progress", i);
											broadcastManager.sendBroadcast(broadcastIntent);
											lastPercent = p;
										}
									}
								} finally {
									c.close();
								}
							}
						} finally {
							cursor.close();
						}
						// This runs only after the finally blocks above have closed both cursors.
						project.getDatabase().execSQL("DROP TABLE _temp_colors_for_query_0");
					} else {
						if (null != field) {
							Iterator<IntRange> iter = colors.iterator();
							final String column = quoteIdentifier(field);
							int count2 = 0;
							while (iter.hasNext()) {
								IntRange range = iter.next();
								Cursor cursor = project.getDatabase().query(tableName,
										new String[]{"_id"},
										column + " >= ? AND " + column + " <= ?",
										new String[]{range.lower, range.upper}, null, null, null);
								try {
									while (cursor.moveToNext()) {
										queryCache.putEntry(cursor.getInt(0), range.value, true);
										count2++;
										int p = count2 / 100;
										if (p != lastPercent) {
											broadcastIntent.putExtra("com.galmelor.pointer.progress", count2);
											broadcastManager.sendBroadcast(broadcastIntent);
											lastPercent = p;
										}
									}
								} finally {
									cursor.close();
								}
							}
						} else {
							// no field to query by: only the cache is closed, the layer is not finished
							return;
						}
					}
				} finally {
					// The cache is closed on every path out of the queries, but the layer below is
					// updated only when they complete without an exception.
					queryCache.close();
				}
				project.updateLayer(layerId);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		finally {
			project.setState(TableSchema.LockState.PRESENT);
		}
	}

	/**
	 * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
