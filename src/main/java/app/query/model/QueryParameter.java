/*
 * Holds a parameter name and its ColumnType, both read from attributes of a required, non-null XML
 * element.
 */
package app.query.model;

import app.resource.ColumnType;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public class QueryParameter {
	private final String name;
	private final ColumnType type;

	QueryParameter(@NotNull Element element) {
		if (null == element) throw new IllegalArgumentException();
		name = element.getAttribute("name");
		type = ColumnType.fromName(element.getAttribute("type"));
	}
}
