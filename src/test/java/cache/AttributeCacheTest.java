/*
 * Writes attribute caches with AttributeCache and reads them back with AttributeCache.open. One
 * test uses variable-length text entries and the other a fixed-size symbol record decoded by
 * SymbolAttributeReader. Each writer is closed before a reader opens the same path.
 */
package cache;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.layer.cache.attribute.symbol.SymbolAttributeReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AttributeCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void variableLengthEntries() throws Exception {
        String path = tmp.getRoot() + "/text";
        assertFalse(AttributeCache.exists(path));
        // The entries are written out of id order (3, then 1) and id 2 is never written, so the
        // reads below check lookup by id, not by write position.
        AttributeCache cache = new AttributeCache(path, 3, AttributeCache.AttributeType.TEXTDATA, 0);
        cache.writeAttributeData(3, channel -> channel.write(ByteBuffer.wrap("Бор".getBytes(UTF_8))));
        cache.writeAttributeData(1, channel -> channel.write(ByteBuffer.wrap("oak".getBytes(UTF_8))));
        cache.close();

        // The cache was created on a path with no extension, but after close it exists with .ca
        // added, and open still takes the bare path.
        assertTrue(AttributeCache.exists(path + ".ca"));
        AttributeCache read = AttributeCache.open(path);
        assertEquals(AttributeCache.AttributeType.TEXTDATA, read.getType());
        assertEquals("Бор", UTF_8.decode(read.getData(3)).toString());
        assertEquals("oak", UTF_8.decode(read.getData(1)).toString());
        try {
            read.getData(2);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof InvalidCacheEntryException);
        }
        read.close();
    }

    @Test
    public void fixedSizeRecords() throws Exception {
        String path = tmp.getRoot() + "/symbols.ca";
        AttributeCache cache = new AttributeCache(path, 2, AttributeCache.AttributeType.SYMBOL, 12);
        cache.writeAttributeData(2, channel -> channel.write(
                ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(42).putFloat(1.5f).putFloat(-2f).flip()));
        cache.close();

        AttributeCache read = AttributeCache.open(path);
        assertEquals(AttributeCache.AttributeType.SYMBOL, read.getType());
        // The 12-byte record is a little-endian int followed by two floats. The reader gives 42 as
        // the symbol id and -2 as the rotation, so the rotation is the float at byte 8.
        SymbolAttributeReader symbol = new SymbolAttributeReader(read.getData(2));
        assertEquals(42, symbol.getSymbolId());
        assertEquals(-2f, symbol.getRotation(), 0f);
        read.close();
    }
}
