/*
 * Describes an object kind: its name, description, and key and value columns.
 */
package com.galmelor.pointer.lib.cache.provider;

public interface ObjectType {
	public String getName();
	public String getDescription();
	public String getKeyColumn();
	public String getValueColumn();
}
