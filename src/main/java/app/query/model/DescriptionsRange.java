/*
 * Holds a legend range that also records a table name and key from its element. Only the table is
 * exposed.
 */
package app.query.model;

import org.w3c.dom.Element;

public class DescriptionsRange extends SpatialQueryRange {
    private final String table;
    private final String key;

    protected DescriptionsRange (Element e) {
        super (e);

        table = e.getAttribute("table");
        key = e.getAttribute("key");
    }

    public String getTable () {
        return table;
    }
}
