/*
 * Holds an integer legend range that also keeps the raw complex_value attribute text.
 */
package app.query.model;

import org.w3c.dom.Element;

public class ComplexIntRange extends IntRange {
    private final String complexValue;

    public ComplexIntRange (Element element) {
        super(element);

        complexValue = element.getAttribute("complex_value");
    }
}
