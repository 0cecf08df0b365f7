/*
 * Holds a legend range that also keeps min_value and max_value as raw strings; neither is parsed
 * into a number.
 */
package app.query.model;

import org.w3c.dom.Element;

public class IntRange extends SpatialQueryRange {
    private String minValue;
    private String maxValue;

    protected IntRange(Element element) {
        super(element);

        minValue = element.getAttribute("min_value");
        maxValue = element.getAttribute("max_value");
    }
}
