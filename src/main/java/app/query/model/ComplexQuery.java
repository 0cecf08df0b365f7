/*
 * Spatial query that also reads six complex-link attributes from its element at construction,
 * converting the two type attributes through ColumnType.fromName. Absent attributes are stored as
 * empty strings, because DOM getAttribute returns an empty string for them.
 */
package app.query.model;

import app.resource.ColumnType;
import org.w3c.dom.Element;

public class ComplexQuery extends SpatialQuery {
    private final String complexTable;
    private final String complexColumn;
    private final String complexLink;
    private final String dataComplexLink;
    private final ColumnType dataComplexLinkType;
    private final ColumnType complexColumnType;

    public ComplexQuery(Element element) {
        super(element);
        complexTable = element.getAttribute("complex_table");
        complexColumn = element.getAttribute("complex_column");
        complexLink = element.getAttribute("complex_link");
        dataComplexLink = element.getAttribute("data_complex_link");
        dataComplexLinkType = ColumnType.fromName(element.getAttribute("data_complex_link_type"));
        complexColumnType = ColumnType.fromName(element.getAttribute("complex_column_type"));
    }
}
