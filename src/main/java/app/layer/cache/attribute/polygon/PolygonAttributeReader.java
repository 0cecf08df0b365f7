/*
 * Reads polygon attribute records at absolute little-endian offsets: the count at byte 0 and the
 * part count at byte 12; bytes 4 to 11 are not read here.
 */
package app.layer.cache.attribute.polygon;

import app.layer.cache.attribute.AttributeCacheReader;

import org.jetbrains.annotations.NotNull;

import java.nio.ByteBuffer;

public class PolygonAttributeReader extends AttributeCacheReader {

    public PolygonAttributeReader(@NotNull ByteBuffer data) {
        super(data);
    }

    public int getCount() {
        return buffer.getInt(0);
    }

    // 3*Integer
    public int getPartCount() {
        return buffer.getInt(12);
    }
}
