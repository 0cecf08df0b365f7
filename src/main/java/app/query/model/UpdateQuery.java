/*
 * Builds an update query from an XML element. It reads the immediate flag, then walks the direct
 * children in order. UpdateColumn elements become update columns, and each Version inside a Table
 * becomes an UpdateTable. That UpdateTable is keyed by the file type code and hex version packed
 * together, just as SpatialQuery does. getKeys exposes those keys read-only.
 */
package app.query.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import app.bits.BitPacking;
import app.format.FileType;
import app.resource.ColumnType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateQuery extends BaseQuery {
    public class UpdateTable {
        private final String name;
        private final String linkColumn;
        private final ColumnType type;

        private UpdateTable (Element e) {
            name = e.getAttribute("name");
            linkColumn = e.getAttribute("link_column");
            String t = e.getAttribute("link_column_type");
            // An absent link_column_type arrives as an empty string from getAttribute, so it
            // defaults to INTEGER.
            if (t != null && !"".equals(t)) type = ColumnType.fromName(t);
            else type = ColumnType.INTEGER;
        }
    }

    private final ArrayList<UpdateColumn> updateColumns = new ArrayList<UpdateColumn>();
    /**
     * A repeated file type and version pair replaces the earlier UpdateTable.
     */
    private final HashMap<Long, UpdateTable> versions = new HashMap<Long, UpdateTable>();
    private final boolean immediate;

    public UpdateQuery(Element e) {
        super(e);

        // Only the text true, in any letter case, sets the flag. An absent attribute gives false.
        immediate = "true".equalsIgnoreCase(e.getAttribute("immediate"));

        NodeList nl = e.getChildNodes();
        // Text nodes count toward the length, so this only rejects an element with no child nodes
        // at all.
        if (nl.getLength() < 1) throw new IllegalStateException("Invalid internal xml!");

        for (int i=0; i<nl.getLength(); i++) {
            Node n = nl.item(i);
            if (!(n instanceof Element))
                continue;
            String name = n.getNodeName();
            if ("UpdateColumn".equalsIgnoreCase(name))
                updateColumns.add(new UpdateColumn((Element)n));
            else if ("Table".equalsIgnoreCase(name)) {
                NodeList verNodes = n.getChildNodes();
                for (int j=0; j<verNodes.getLength(); j++) {
                    n = verNodes.item(j);
                    if (!(n instanceof Element))
                        continue;
                    // Any non-Version element inside a Table aborts construction.
                    if (!"Version".equalsIgnoreCase(n.getNodeName()))
                        throw new IllegalStateException("Invalid internal xml!");
                    Element version = (Element)n;
                    final FileType filetype = FileType.fromName(version.getAttribute("filetype"));
                    // An eight-digit hex version above 7FFFFFFF wraps to a negative int after the
                    // cast. A non-hex version throws NumberFormatException.
                    int versionVal = (int)Long.parseLong(version.getAttribute("version"), 16);
                    versions.put(BitPacking.pack(filetype.code, versionVal), new UpdateTable(version));
                }
            }
        }
    }

    @Override
    public Set<Long> getKeys() {
        return Collections.unmodifiableSet(versions.keySet());
    }
}
