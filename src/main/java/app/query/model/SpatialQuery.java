/*
 * Builds a spatial query from an XML element by walking its direct child elements once, in
 * document order. Range elements become legend items, kept in the order they appear, and answer
 * both getRange and the LegendProvider methods. Each Version inside a Table element becomes a
 * Table, stored under a key packed from its file type code and hex version. getKeys exposes those
 * keys read-only, and getTable looks them up. Child elements with any other name are ignored.
 */
package app.query.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import app.bits.BitPacking;
import app.format.FileType;
import app.resource.ColumnType;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpatialQuery extends BaseQuery implements LegendProvider {
    /**
     * Describes which columns to read for one file type and version: the column that links rows to
     * features, the data column, and an optional alternate data column with its invalid markers.
     */
    public class Table {
        private final String name;
        private final String linkColumn;
        private final String dataColumn;
        private final String featureLinkColumn;
        private final ColumnType linkColumnType;
        private final ColumnType dataColumnType;
        private final String altDataColumn;
        private final ColumnType altDataColumnType;
        private final String invalidValue;
        private final String invalidAltValue;

        @NotNull
        public String getDataColumn() {
            return dataColumn;
        }

        public ColumnType getDataColumnType() {
            return dataColumnType;
        }

        public String getName() {
            return name;
        }

        private Table (@NotNull Element e) {
            name = e.getAttribute("name");
            linkColumn = e.getAttribute("link_column");
            if (linkColumn == null) throw new IllegalStateException();
            dataColumn = e.getAttribute("data_column");
            if (dataColumn == null) throw new IllegalStateException();
            featureLinkColumn = e.getAttribute("feature_link_column");
            String s = e.getAttribute("link_column_type");
            // DOM getAttribute returns an empty string when the attribute is absent, so a missing
            // link_column_type falls back to INTEGER.
            if (s == null || "".equals(s)) linkColumnType = ColumnType.INTEGER;
            else linkColumnType = ColumnType.fromName(s);

            dataColumnType = ColumnType.fromName(e.getAttribute("data_column_type"));
            s = e.getAttribute("alt_data_column");
            // Empty strings become null here, so callers can test the optional alt column and
            // invalid markers for null instead of for emptiness.
            altDataColumn = "".equals(s)?null:s;
            s = e.getAttribute("alt_data_column_type");
            altDataColumnType = ("".equals(s) || s == null) ? null : ColumnType.fromName(s);
            s = e.getAttribute("invalid_value");
            invalidValue = "".equals(s)?null:s;
            s = e.getAttribute("invalid_alt_value");
            invalidAltValue = "".equals(s) ? null : s;
        }
    }

    /**
     * Ranges stay in document order, so a legend index and a range index point to the same item.
     */
    private final ArrayList<SpatialQueryRange> ranges = new ArrayList<SpatialQueryRange>();
    /**
     * Keys come from BitPacking.pack of file type code and version. A repeated pair replaces the
     * earlier Table.
     */
    private final HashMap<Long, Table> tables = new HashMap<Long, Table>();

    protected SpatialQuery(Element e) {
        super(e);

        NodeList nl = e.getChildNodes();
        // Only direct children are scanned. Text and comment nodes are skipped by the instanceof
        // check.
        for (int i=0;i<nl.getLength();i++) {
            Node child = nl.item(i);
            if (!(child instanceof Element))
                continue;
            final String name = child.getNodeName();
            if (name == null)
                continue;
            if ("Table".equalsIgnoreCase(name)) {
                NodeList tableNodes = child.getChildNodes();
                for (int j=0;j<tableNodes.getLength();j++) {
                    // Reusing child is harmless because the outer loop reloads it from nl on each
                    // pass.
                    child = tableNodes.item(j);
                    if (!(child instanceof Element))
                        continue;

                    // Inside a Table, any element other than Version aborts the whole
                    // construction, while text between Versions is allowed.
                    if (!"Version".equalsIgnoreCase(child.getNodeName()))
                        throw new IllegalStateException("Invalid internal xml!");

                    Element version = (Element)child;
                    final FileType filetype = FileType.fromName(version.getAttribute("filetype"));
                    // Parsed as a long, then cast, so an eight-digit hex value such as FFFFFFFF
                    // still fits, as -1. A non-hex value throws NumberFormatException uncaught.
                    int versionVal = (int)Long.parseLong(version.getAttribute("version"), 16);
                    tables.put(BitPacking.pack(filetype.code, versionVal), new Table(version));
                }
            } else if ("IntRange".equalsIgnoreCase(name))
                ranges.add(new IntRange((Element)child));
            else if ("UniqueRange".equalsIgnoreCase(name))
                ranges.add(new UniqueRange((Element)child));
            else if ("DescriptionsRange".equalsIgnoreCase(name))
                ranges.add(new DescriptionsRange((Element)child));
            else if ("ComplexIntRange".equalsIgnoreCase(name))
                ranges.add(new ComplexIntRange((Element)child));
        }
    }

    /**
     * Returns null for a key with no Version entry.
     */
    public Table getTable(long key) {
        return tables.get(key);
    }

    public SpatialQueryRange getRange(int idx) {
        return ranges.get(idx);
    }

    @Override
    public Set<Long> getKeys() {
        // The view is read-only but still backed by the map, so it reflects the same contents.
        return Collections.unmodifiableSet(tables.keySet());
    }

    public int countRanges() {
        return ranges.size();
    }

    @Override
    public int getLegendCount() {
        return ranges.size();
    }

    @NotNull
    @Override
    public LegendItem getLegendItem(int i) {
        // Throws IndexOutOfBoundsException for i outside 0 to getLegendCount minus 1.
        return ranges.get(i);
    }
}
