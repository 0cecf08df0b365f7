package app.layer.cache.attribute.symbol;

import app.layer.cache.attribute.AttributeCacheReader;

import org.jetbrains.annotations.NotNull;

import java.nio.ByteBuffer;

/**
 * Layout is int symbol id at byte 0, float scale at 4, float rotation at 8, all little-endian.
 */
public class SymbolAttributeReader extends AttributeCacheReader {
    public SymbolAttributeReader(@NotNull ByteBuffer data) {
        super(data);
    }

    public float getScale() {
        return buffer.getFloat(4);
    }

    public float getRotation() {
        return buffer.getFloat(8);
    }

    public int getSymbolId() {
        return buffer.getInt(0);
    }
}
