/*
 * Gives a count of legend items and access to each by index.
 */
package app.query.model;

import org.jetbrains.annotations.NotNull;

public interface LegendProvider {
	int getLegendCount();
	@NotNull LegendItem getLegendItem(int index);
}
