/*
 * Holds the text attribute column names, which TextCodec re-exports as the same array.
 */
package app.layer.cache.attribute.text;

import app.layer.cache.attribute.AttributeBase;

/**
 * Attribute names
 */
public class TextAttributeSchema extends AttributeBase {
    public static final String[] columnNames = {
            "type", "angle", "text",
    };
}
