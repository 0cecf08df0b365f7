/*
 * Keeps one UTF-8 decoder and encoder for the text attribute code. Because CharsetDecoder and
 * CharsetEncoder instances are not safe for concurrent use, callers must lock them, as
 * TextAttributeReader does. columnNames is the very array from TextAttributeSchema, so a change to
 * an element shows in both.
 */
package app.layer.cache.attribute.text.data;

import app.layer.cache.attribute.AttributeBase;
import app.layer.cache.attribute.text.TextAttributeSchema;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Единый энкодер и декодер
 */
public class TextCodec extends AttributeBase {

    public static final String[] columnNames = TextAttributeSchema.columnNames;
    private static final Charset charset = Charset.forName("UTF-8");
    protected static final CharsetDecoder decoder = charset.newDecoder();
    protected static final CharsetEncoder encoder = charset.newEncoder();
}
