/*
 * Checks the DOS-Cyrillic-MIK charset through the standard Charset API. Cyrillic text and the
 * numero sign encode to one byte per character and decode back unchanged, and a character outside
 * the charset encodes to the replacement byte.
 */
package com.galmelor.charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;
import org.junit.Test;

public class DosCyrillicMikCharsetTest {
    private final Charset mik = Charset.forName("DOS-Cyrillic-MIK");

    @Test
    public void cyrillicRoundTrip() {
        String text = "Горско стопанство №5, Ях";
        byte[] bytes = text.getBytes(mik);
        assertEquals(text.length(), bytes.length);
        assertEquals((byte) 0x83, bytes[0]);   // Г
        assertEquals((byte) 0xd5, bytes[18]);  // №
        assertEquals((byte) 0xb5, bytes[bytes.length - 1]);  // х
        assertEquals(text, new String(bytes, mik));
    }

    @Test
    public void unmappableCharBecomesTheReplacement() {
        // a char with no byte in the charset is reported unmappable, so getBytes writes '?'
        assertArrayEquals(new byte[] {(byte) '?'}, "\u20ac".getBytes(mik));
    }
}
