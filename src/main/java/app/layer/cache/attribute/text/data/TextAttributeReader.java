/*
 * Reads a text attribute record: an int type at byte 0, a float angle at byte 4, and UTF-8 text
 * from byte 8 up to the buffer's capacity. The text is decoded with the shared decoder in
 * TextCodec, under a lock on that decoder.
 */
package app.layer.cache.attribute.text.data;

import app.layer.cache.attribute.AttributeCacheReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;

public class TextAttributeReader extends AttributeCacheReader {

    public TextAttributeReader(@NotNull ByteBuffer data) {
        super(data);
    }

    public float getAngle() {
        return buffer.getFloat(4);
    }

    public int getType() {
        return buffer.getInt(0);
    }

    @Nullable
    public String getText() {
        // Working on a duplicate leaves the shared buffer's position and limit untouched, and
        // resetting the limit to capacity makes the text run to the end of the backing bytes.
        final ByteBuffer buf = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        buf.limit(buf.capacity()).position(8);
        final ByteBuffer data = buf.slice();
        // A record of exactly 8 bytes has no text and returns null rather than an empty string.
        if (!data.hasRemaining()) return null;
        data.order(ByteOrder.LITTLE_ENDIAN).position(0);

        // allocate direct buffer for internal usage
        final ByteBuffer direct = ByteBuffer.allocateDirect(data.remaining());
        direct.order(ByteOrder.LITTLE_ENDIAN).position(0);
        direct.put(data).position(0);
        try {
            // A CharsetDecoder must not be used by several threads at once, so every decode holds
            // its monitor; malformed UTF-8 raises a coding exception and returns null.
            synchronized (TextCodec.decoder) {
                final CharBuffer buffer = TextCodec.decoder.decode(direct);
                buffer.position(0);
                return buffer.toString();
            }
        } catch (CharacterCodingException e) {
            return null;
        }
    }

}
