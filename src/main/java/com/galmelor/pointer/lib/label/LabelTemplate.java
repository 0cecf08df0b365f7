/*
 * Holds one label template read from XML: its id, name, height, baseline, horizontal alignment,
 * layer role and ordered list of text and line elements. The parse method consumes the
 * LabelTemplate start tag through its matching end tag, delegating each child to its element's own
 * parse method. It also builds a single text whose '?' marks are later filled with column values
 * by fill. Getters and fill are meaningful only after parse has run.
 */
package com.galmelor.pointer.lib.label;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.layer.cache.LayerInfo.LayerType;
import app.query.model.ColumnMismatchException;

import com.galmelor.pointer.lib.cache.sprite.Alignment;

public class LabelTemplate {
	private int templateId = -1;
	private String name;
	private float height = 0, baseline = 0;
	private Alignment horizontalAlign = Alignment.LEFT;
	private String text;
	private LayerType role = LayerType.UNKNOWN;
	protected final List<LabelElement> elements = new ArrayList<LabelElement>();
	
	/**
	 * Matches each literal question mark, the placeholder for one column value.
	 */
	private static final Pattern QUESTION_MARK_PATTERN = Pattern.compile("\\?");
	
	/*
	 * Reads a LabelTemplate element with its Label and Line children.
	 * The queries of all labels are joined with ", " into the template text.
	 * Returns the template id.
	 */
	public int parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, LabelTemplateLoader.NAMESPACE, "LabelTemplate");
		
		name = parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "name");
        // The id attribute is mandatory; if it is absent, parseInt throws NumberFormatException.
        templateId = Integer.parseInt(parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "id"));
        final String heightValue = parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "height");
        if (null != heightValue) {
        	height = Float.parseFloat(heightValue);
        }
        horizontalAlign = Alignment.fromName(parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "h_align"));
		final String baselineValue = parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "baseline");
        if (null != baselineValue) {
		    baseline = Float.parseFloat(baselineValue);
		}
        role = LayerType.fromName(parser.getAttributeValue(LabelTemplateLoader.NAMESPACE, "role"));
        
		StringBuilder labelText = new StringBuilder();
		// Child parsers consume their own end tags, so the first END_TAG seen here is the
		// template's closing tag, which ends the loop.
		do {
			int type = parser.next();
			if (XmlPullParser.END_TAG == type) {
				break;
			}
			if (XmlPullParser.START_TAG != parser.getEventType()) {
				continue;
			}
			
			String tag = parser.getName();
			if ("Label".equals(tag)) {
				final TextLabel textLabel = new TextLabel(this);
				textLabel.parse(parser);
				// Queries are joined in document order, e.g. labels with queries "?" and "? m"
				// give "?, ? m", which needs two values.
				if (labelText.length() > 0) {
					labelText.append(", ");
				}
				labelText.append(textLabel.getQuery());
				elements.add(textLabel);
			}
			else if ("Line".equals(tag)) {
				final LineElement lineElement = new LineElement(this);
				lineElement.parse(parser);
				elements.add(lineElement);
			}
			else if ("version".equals(tag)){
				// skip all
				while(XmlPullParser.END_TAG != parser.next());
			}
		} while(true);
		text = labelText.toString();
		return templateId;
	}
	
	public float getHeight() {
		return height;
	}
	
	public Alignment getHorizontalAlign() {
		return horizontalAlign;
	}
	
	// Replaces each '?' of the template text with the value at the same position
	public String fill(String[] values) throws ColumnMismatchException {
		String value;
		StringBuffer buffer = new StringBuffer();
		Matcher matcher = QUESTION_MARK_PATTERN.matcher(text);
		int i = 0;
		// Each match takes the next value; i keeps counting past the array's end so that too few
		// values are detected.
		while (matcher.find()) { 
			if (i < values.length) {
				// quoteReplacement makes '$' and '\' in a value literal instead of group
				// references.
				matcher.appendReplacement(buffer, Matcher.quoteReplacement(values[i]));
			}
			++i;
		}
		// Placeholder and value counts must be equal; for text "?, ?" with three values, i ends at
		// 2 and the exception is thrown before any result is returned.
		if (values.length != i) {
			throw new ColumnMismatchException(i, values.length);
		}
		matcher.appendTail(buffer);
		value = buffer.toString();
		
		return value;
	}
	
	public int getId() {
		return templateId;
	}
	
	public int getElementCount() {
		return elements.size();
	}
	
	public String toString() {
		return name;
	}
	
	public float getBaseline() {
		return baseline;
	}
	
	public LabelElement getElement(int index) {
		return elements.get(index);
	}
}
