package app.layer.cache.attribute.symbol;

import app.layer.cache.attribute.AttributeCacheReader;

import org.jetbrains.annotations.NotNull;

import java.nio.ByteBuffer;

/**
 * Layout is int kind at byte 0, float size at 4, float offset at 8, all little-endian.
 */
public class SymbolAttributeReader extends AttributeCacheReader {
    public SymbolAttributeReader(@NotNull ByteBuffer data) {
        super(data);
    }

    public float getSize() {
        return buffer.getFloat(4);
    }

    public float getOffset() {
        return buffer.getFloat(8);
    }

    public int getKind() {
        return buffer.getInt(0);
    }
}
