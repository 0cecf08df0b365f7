/*
 * Describes a legend range with only the base title and color.
 */
package app.query.model;

import org.w3c.dom.Element;

public class UniqueRange extends SpatialQueryRange {
    protected UniqueRange (Element e) {
        super(e);
    }
}
