/*
 * Query listing the file type and version pairs it can import. The pairs are read from Version
 * elements under each Table child and keyed by the packed pair.
 */
package app.query.model;

import app.bits.BitPacking;
import app.format.FileType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportQuery extends BaseQuery {
	private final HashMap<Long, VersionEntry> versions = new HashMap<Long, VersionEntry>();

	public ImportQuery(Element rootElement) {
		super(rootElement);
		NodeList nl0 = rootElement.getChildNodes();
		for (int i = 0; i < nl0.getLength(); i++) {
			Node n0 = nl0.item(i);
			if (n0 instanceof Element) {
				String nodeName0 = n0.getNodeName();
				if (nodeName0 != null && "Table".equalsIgnoreCase(nodeName0)) {
					NodeList nl = n0.getChildNodes();
					for (int j = 0; j < nl.getLength(); j++) {
						Node n = nl.item(j);
						if (n instanceof Element) {
							String nodeName = n.getNodeName();
							// Any other element inside a Table is rejected as invalid XML.
							if ("Version".equalsIgnoreCase(nodeName)) {
								Element e = (Element)n;
								FileType fileType = FileType.fromName(e.getAttribute("filetype"));
								// The version is hex; a non-hex value makes Long.parseLong throw,
								// which fails the whole constructor.
								int version = (int)Long.parseLong(e.getAttribute("version"), 16);
								// A repeated file type and version pair replaces the earlier
								// entry. For example, file type code 2 with version 30001 hex
								// packs to 0x0000000200030001.
								versions.put(BitPacking.pack(fileType.code, version), new VersionEntry(e));
							} else {
								throw new IllegalStateException("Invalid internal xml!");
							}
						}
					}
				}
			}
		}
	}

	@Override
	public Set<Long> getKeys() {
		return Collections.unmodifiableSet(versions.keySet());
	}

	public class VersionEntry {
		private final String name;

		private VersionEntry(Element e) {
			this.name = e.getAttribute("name");
		}
	}
}
