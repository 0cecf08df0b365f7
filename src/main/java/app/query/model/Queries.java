/*
 * Loads the bundled queries XML once into a map from id to Query element, then builds typed query
 * objects on demand. Each createQuery call wraps the stored element in a new object chosen by its
 * xsi:type, so callers get fresh instances over shared DOM nodes.
 */
package app.query.model;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Queries {
	private static Queries instance;
	private HashMap<Integer, Element> queries;

	private Queries() {
		queries = new HashMap<Integer, Element>();
		try {
			DocumentBuilderFactory.newInstance().setNamespaceAware(false);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(this.getClass().getResourceAsStream("/com/galmelor/xmc/database/queries/queries.xml"));
			putNodesToHash(doc.getDocumentElement().getElementsByTagName("Query"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Invalid internal xml!");
		}
	}

	private void putNodesToHash(@NotNull NodeList nl) {
		if (null == nl) throw new IllegalArgumentException();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element) {
				Element e = (Element)n;
				try {
					// Elements with a non-numeric id are skipped; a repeated id keeps the last
					// element.
					queries.put(Integer.parseInt(e.getAttribute("id")), e);
				} catch (NumberFormatException ignored) {
				}
			}
		}
	}

	/**
	 * The instance is created lazily on the first call and reused afterwards.
	 */
	public static Queries getInstance() {
		if (null == instance) {
			instance = new Queries();
		}
		return instance;
	}

	public String getXsiType(int id) {
		Element e = queries.get(id);
		return null == e ? null :e.getAttribute("xsi:type");
	}

	public String getName(int id) {
		Element e = queries.get(id);
		return null == e ? null :e.getAttribute("name");
	}

	/**
	 * Returns null for an unknown id or an unrecognized type. The match is case-insensitive on the
	 * full prefixed value, so a different namespace prefix is not recognized.
	 */
	public BaseQuery createQuery(int id) {
		Element e = queries.get(id);
		if (null == e) return null;
		String xsiType = e.getAttribute("xsi:type");
		if (xsiType == null) return null;
		if ("tns:SpatialQuery".equalsIgnoreCase(xsiType)) {
			return new SpatialQuery(e);
		} else if ("tns:UpdateQuery".equalsIgnoreCase(xsiType)) {
			return new UpdateQuery(e);
		} else if ("tns:ComplexSpatialQuery".equalsIgnoreCase(xsiType)) {
			return new ComplexQuery(e);
		} else if ("tns:ImportQuery".equalsIgnoreCase(xsiType)) {
			return new ImportQuery(e);
		} else if ("tns:ExternalQuery".equalsIgnoreCase(xsiType)) {
			return new ExternalQuery(e);
		} else {
			return null;
		}
	}

	public int getCount() {
		return queries.size();
	}

}
