/*
 * Serves as the common base for legend ranges, reading a legend title and a hex color from the
 * element. Subclasses add their own attributes after calling this constructor.
 */
package app.query.model;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public abstract class SpatialQueryRange implements LegendItem {
    protected final String legendTitle;
    protected int color;

    protected SpatialQueryRange(@NotNull Element element) {
        legendTitle = element.getAttribute("legend_title");
        try {
            // Parsing as a long lets an eight-digit ARGB value with the top bit set fit: FF0000FF
            // gives 4278190335, which casts to -16776961. A missing or non-hex color raises
            // IllegalStateException.
            color = (int) Long.parseLong(element.getAttribute("color"), 16);
        } catch (Exception e) {
            throw new IllegalStateException("Invalid internal xml!");
        }
    }

    @NotNull
    @Override
    public String getDescription() {
        return legendTitle;
    }

    @Override
    public int getColor() {
        return color;
    }
}
