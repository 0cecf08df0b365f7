/*
 * Describes one column that an update fills. It keeps the column name and type, a query string, a
 * link column with its type, and parameters read from the element. Parameters keep document order,
 * and selectColumnCount tracks how many of them are TableColumn entries.
 */
package app.query.model;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.resource.ColumnType;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateColumn {
    private final String name;
    private final ColumnType type;
    private final String query;
    private final String linkColumn;
    private final ColumnType linkColumnType;
    private final ArrayList<QueryParameter> parameters;
    private static final Pattern QUESTION_MARK_PATTERN = Pattern.compile("\\?");
    private int selectColumnCount = 0;

    protected UpdateColumn(@NotNull Element element) {
        name = element.getAttribute("name");
        type = ColumnType.fromName(element.getAttribute("type"));
        query = element.getAttribute("query");
        linkColumn = element.getAttribute("link_column");
        linkColumnType = ColumnType.fromName(element.getAttribute("link_column_type"));

        // getElementsByTagName matches every descendant named parameter at any depth, not just
        // direct children, in document order.
        NodeList parameterNodes = element.getElementsByTagName("parameter");
        // At least one parameter node is required, even though entries with an unknown type are
        // skipped below.
        if (parameterNodes.getLength() < 1) throw new IllegalStateException("Invalid internal xml!");

        parameters = new ArrayList<QueryParameter>(parameterNodes.getLength());
        for (int j = 0; j < parameterNodes.getLength(); j++) {
            Node n = parameterNodes.item(j);
            if (!(n instanceof Element))
                continue;

            Element paramNode = (Element) n;

            // The prefixed attribute name and values are compared literally, so the document must
            // use the xsi and tns prefixes exactly as written.
            final String xsiType = paramNode.getAttribute("xsi:type");

            // A tns:SelectColumn is both added to parameters and counted. A tns:QueryParameter is
            // only added, and any other type is dropped silently.
            if ("tns:SelectColumn".equals(xsiType)) {
                parameters.add(new TableColumn(paramNode));
                selectColumnCount++;
            } else if ("tns:QueryParameter".equals(xsiType))
                parameters.add(new QueryParameter(paramNode));
        }
    }
}
