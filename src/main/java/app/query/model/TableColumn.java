/*
 * Describes a query parameter that also names a source table and an alias. UpdateColumn builds one
 * for each tns:SelectColumn entry.
 */
package app.query.model;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public class TableColumn extends QueryParameter {
    private final String table;
    private final String alias;

    TableColumn(@NotNull Element element) {
        super(element);

        table = element.getAttribute("table");
        alias = element.getAttribute("alias");
    }
}
