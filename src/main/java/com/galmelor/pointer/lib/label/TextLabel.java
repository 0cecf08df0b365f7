/*
 * Parses a Label element of a label template into its name, horizontal alignment, baseline offset,
 * style number and query, and exposes them read-only. The template joins queries into its fill
 * text, and the paint cache maps the style number to a paint.
 */
package com.galmelor.pointer.lib.label;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.galmelor.pointer.lib.cache.sprite.Alignment;

public class TextLabel extends LabelElement {
	private Alignment horizontalAlign = Alignment.LEFT;
	private String name, query;
	private int labelStyle = 0;
	
	public TextLabel(LabelTemplate template) {
		super(template);
	}
	
	public int parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, LabelTemplateLoader.NAMESPACE, "Label");
		
		name = parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "name");
		horizontalAlign = Alignment.fromName(parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "h_align"));
		// Missing offset and style attributes default to 0; a non-numeric value throws
		// NumberFormatException.
		final String baselineValue = parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "baseline_offset");
		baseline = null == baselineValue ? 0 : Float.parseFloat(baselineValue);
		final String styleValue = parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "label_style");
		labelStyle = null == styleValue ? 0 : Integer.parseInt(styleValue);
		String q = parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "query");
		// Without a query the label is a single placeholder, so it consumes exactly one value when
		// the template text is filled.
		query = null == q ? "?" : q;
		
        // The label must have no content or children; the parser is left on its end tag, which the
        // template loop relies on.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, LabelTemplateLoader.NAMESPACE, "Label");
        
        return -1;
	}
	
	public Alignment getHorizontalAlign() {
		return horizontalAlign;
	}
	
	public String getName() {
		return name;
	}
	
	public String getQuery() {
		return query;
	}
	
	public int getLabelStyle() {
		return labelStyle;
	}
	
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(TextLabel.class.getSimpleName()).append("={ ");
		
		buffer.append("name").append("=").append(null == name ? "null" : name);
		buffer.append(" ");
		
		buffer.append("h_align").append("=").append(null == horizontalAlign ? "null" : horizontalAlign.toString());
		buffer.append(" ");
		
		buffer.append("baseline_offset").append("=").append(Float.toString(baseline));
		
		buffer.append(" ");
		
		buffer.append("query").append("=").append(query == null ? "null" : query);
		
		buffer.append(" }");
		
		return buffer.toString();
	}
}
