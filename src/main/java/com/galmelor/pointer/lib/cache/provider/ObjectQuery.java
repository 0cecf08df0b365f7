package com.galmelor.pointer.lib.cache.provider;

import com.galmelor.pointer.lib.project.ProjectBase;

/**
 * Looks up the identifier, coordinates and related records of an object in a project's layer table.
 */
public interface ObjectQuery {
	/**
	 * SqlObjectQuery returns coordinates as {Y, X}, and all three methods return null when nothing
	 * matches.
	 */
	public double[] getCoordinates(int layer, int id, ProjectBase source);
	String getIdent(int layer, int id, ProjectBase source);
	int[] getRelatedIds(int layer, int id, ProjectBase source);
}
