/*
 * Reads line attribute records; getCount returns the little-endian int at byte 0 regardless of the
 * buffer's position.
 */
package app.layer.cache.attribute.line;

import app.layer.cache.attribute.AttributeCacheReader;

import org.jetbrains.annotations.NotNull;

import java.nio.ByteBuffer;

public class LineAttributeReader extends AttributeCacheReader {

    public LineAttributeReader(@NotNull ByteBuffer data) {
        super(data);
    }

    public int getCount() {
        return buffer.getInt(0);
    }
}
