/*
 * Base for readers over one attribute record's bytes. The constructor switches the caller's own
 * buffer to little-endian and rewinds it, so subclasses read fields at absolute offsets.
 */
package app.layer.cache.attribute;

import org.jetbrains.annotations.NotNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base class for cache readers
 */
public abstract class AttributeCacheReader {
    protected final ByteBuffer buffer;

    protected AttributeCacheReader(@NotNull ByteBuffer data) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        final ByteBuffer buffer = this.buffer = data;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(0);
    }
}
