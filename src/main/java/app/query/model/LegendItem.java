/*
 * Describes one legend entry as a non-null description and an int color.
 */
package app.query.model;

import org.jetbrains.annotations.NotNull;

public interface LegendItem {
	@NotNull
	String getDescription();
	int getColor();
}
