/*
 * Immutable description of a data table: its kind, an order taken from the layer argument, a
 * timestamp, its name and a display name.
 */
package com.galmelor.pointer.lib.project;

public class TableInfo {
  
  private final int kind;
  private final int order;
  private final long timestamp;
  private final String name;
  private final String displayName;

  public TableInfo(int kind, int layer, long time, String name, String displayName) {
    this.kind = kind;
    this.order = layer;
    this.timestamp = time;
    this.name = name;
    // A null display name falls back to the name; for example, ("roads", null) shows as "roads".
    this.displayName = (null != displayName) ? displayName : name;
  }
  
  public String getDisplayName() {
    return displayName;
  }

  public int getKind() {
    return kind;
  }

  public int getOrder() {
    return order;
  }

  public String getName() {
    return name;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
