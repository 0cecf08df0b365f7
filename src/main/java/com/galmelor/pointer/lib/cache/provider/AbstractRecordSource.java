/*
 * Base for layer record sources. It keeps the tag a provider was created with and declares the
 * lookups each subclass supplies, from type abbreviations and display names to value formatting,
 * table names and field types; ProviderRegistry hands out instances of it.
 */
package com.galmelor.pointer.lib.cache.provider;

import android.database.Cursor;

import app.layer.cache.LayerInfo;
import app.resource.SqlDatabase;
import app.resource.ResultMetadata.ValueType;

import java.io.Closeable;

public abstract class AbstractRecordSource implements LayerInfo, Closeable {
  /**
   * CadastreProvider splits this value, taking the file type from BitPacking.getHigh(tag) and
   * using the low 32 bits in its comparisons.
   */
  protected final long tag;

  protected AbstractRecordSource(long tag) {
    this.tag = tag;
  }

  /**
   * CadastreProvider answers null for an abbreviation it does not know.
   */
  public abstract ObjectType getObjectType(String abbreviation);

  public abstract CharSequence getDisplayName(Cursor context);
  public abstract CharSequence getDisplayName(String objectType, Cursor context);

  public abstract String formatValue(int column, Object value, SqlDatabase context) ;
  public abstract String formatReference(String objectType, int column, Object value, SqlDatabase context);

  public abstract String getFieldValue(String table, int column);

  public abstract String getTableName(int layerType);
  public abstract ValueType getFieldType(int column);
  public abstract ValueType getFieldType(String table, int column);
}
