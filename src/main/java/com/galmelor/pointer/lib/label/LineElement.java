/*
 * Parses a Line element of a label template, whose only attribute is an optional baseline offset,
 * and describes it for debugging.
 */
package com.galmelor.pointer.lib.label;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LineElement extends LabelElement {
	public LineElement(LabelTemplate template) {
		super(template);
	}
	
	public int parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
		// The element must be empty: nextTag has to land on its own end tag or require throws,
		// which leaves the parser positioned for the template loop.
		parser.require(XmlPullParser.START_TAG, LabelTemplateLoader.NAMESPACE, "Line");
		
		String baselineValue = parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "baseline_offset");
		// A missing offset defaults to 0.
		baseline = baselineValue == null ? 0 : Float.parseFloat(baselineValue);
		
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, LabelTemplateLoader.NAMESPACE, "Line");
		
		return 0;
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(LineElement.class.getSimpleName()).append("={ ");
		
		buffer.append("baseline_offset").append("=").append(Float.toString(baseline));
		
		buffer.append(" }");
		
		return buffer.toString();
	}
}
