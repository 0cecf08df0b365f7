/*
 * Base for queries built from a Query XML element. It keeps the element, reads the fatal flag and
 * collects referenced table names, while subclasses read their own attributes and report their
 * keys.
 */
package app.query.model;

import java.util.ArrayList;
import java.util.Set;

import app.layer.cache.LayerInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseQuery {
	protected final Element element;
	private final boolean fatal;
	protected final ArrayList<String> referencedTables;

	protected BaseQuery(Element rootElement) {
		this.element = rootElement;
		// An absent attribute reads as an empty string, so fatal is true unless the attribute is
		// exactly false, in any letter case.
		this.fatal = !"false".equalsIgnoreCase(element.getAttribute("fatal"));
		NodeList nlRT = this.element.getElementsByTagName("ReferencedTable");
		// getElementsByTagName searches all descendants; when none are found the list stays null
		// rather than empty.
		if (nlRT.getLength() <= 0) {
			referencedTables = null;
		}
		else {
			referencedTables = new ArrayList<String>(nlRT.getLength());
			for (int i = 0; i < nlRT.getLength(); i++) {
				Node n = nlRT.item(i);
				if (n instanceof Element) {
					String tableName = ((Element)n).getAttribute("name");
					if (tableName == null) {
						throw new IllegalStateException("Invalid internal xml!");
					}
					referencedTables.add(tableName);
				} else {
					throw new IllegalStateException("Invalid internal xml!");
				}
			}
		}
	}

	public int getId() {
		try {
			return Integer.parseInt(element.getAttribute("id"));
		} catch (NumberFormatException ex) {
			throw new IllegalStateException("Invalid internal xml!");
		}
	}

	public LayerInfo.LayerType getRole() {
		return LayerInfo.LayerType.fromName(element.getAttribute("role"));
	}

	public abstract Set<Long> getKeys();
}
