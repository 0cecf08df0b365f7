/*
 * Decodes a single-byte encoding into chars, one byte to one char. Bytes 0x00..0x7F pass through
 * unchanged, 0x80..0xBF are shifted by a fixed offset into the Unicode Cyrillic block, and
 * 0xC0..0xFF are looked up case by case in a switch. Every byte value has a result, so decodeLoop
 * never reports malformed or unmappable input; it returns only when input runs out (underflow) or
 * output is full (overflow). DosCyrillicMikCharsetEncoder holds the reverse table.
 */
package com.galmelor.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class DosCyrillicMikCharsetDecoder extends CharsetDecoder {

    protected DosCyrillicMikCharsetDecoder(DosCyrillicMikCharset cs) {
        // Average and maximum are both one char per byte, which matches the one-to-one table
        // below.
        super(cs, 1, 1);
    }

    @Override
    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        int c;

        while (in.hasRemaining()) {
            // Masking turns the signed byte into 0..255, so a byte such as (byte) 0xC0, which
            // reads as -64, reaches the 0xC0 case instead of failing every comparison.
            c = in.get() & 0xff;

            // Output space is checked only after the byte has been consumed, so the position has
            // to be stepped back; otherwise the byte would be lost, because the next call resumes
            // at the current input position.
            if (!out.hasRemaining()) {
                // Give back the byte that could not be written
                in.position(in.position() - 1);
                return CoderResult.OVERFLOW;
            }

            // Cyrillic letters
            if (0x80 <= c && c <= 0xbf) {
                // Shifts 0x80..0xBF onto U+0410..U+044F in the same order, for example 0x80 +
                // 0x390 = 0x410 and 0xBF + 0x390 = 0x44F.
                c += 0x0390;
            } else {
                // Other
                switch (c) {
                    case 0xc0: c = 0x2514; break;
                    case 0xc1: c = 0x2534; break;
                    case 0xc2: c = 0x252c; break;
                    case 0xc3: c = 0x251c; break;
                    case 0xc4: c = 0x2500; break;
                    case 0xc5: c = 0x253c; break;
                    case 0xc6: c = 0x2563; break;
                    case 0xc7: c = 0x2551; break;
                    case 0xc8: c = 0x255a; break;
                    case 0xc9: c = 0x2554; break;
                    case 0xca: c = 0x2569; break;
                    case 0xcb: c = 0x2566; break;
                    case 0xcc: c = 0x2560; break;
                    case 0xcd: c = 0x2550; break;
                    case 0xce: c = 0x256c; break;
                    case 0xcf: c = 0x2510; break;
                    case 0xd0: c = 0x2591; break;
                    case 0xd1: c = 0x2592; break;
                    case 0xd2: c = 0x2593; break;
                    case 0xd3: c = 0x2502; break;
                    case 0xd4: c = 0x2524; break;
                    case 0xd5: c = 0x2116; break;
                    case 0xd6: c = 0x00a7; break;
                    case 0xd7: c = 0x2557; break;
                    case 0xd8: c = 0x255d; break;
                    case 0xd9: c = 0x2518; break;
                    case 0xda: c = 0x250c; break;
                    case 0xdb: c = 0x2588; break;
                    case 0xdc: c = 0x2584; break;
                    case 0xdd: c = 0x258c; break;
                    case 0xde: c = 0x2590; break;
                    case 0xdf: c = 0x2580; break;
                    // Greek letters
                    case 0xe0: c = 0x03b1; break;
                    case 0xe1: c = 0x00df; break;
                    case 0xe2: c = 0x0393; break;
                    case 0xe3: c = 0x03c0; break;
                    case 0xe4: c = 0x03a3; break;
                    case 0xe5: c = 0x03c3; break;
                    case 0xe6: c = 0x00b5; break;
                    case 0xe7: c = 0x03c4; break;
                    case 0xe8: c = 0x03a6; break;
                    case 0xe9: c = 0x0398; break;
                    case 0xea: c = 0x03a9; break;
                    case 0xeb: c = 0x03b4; break;
                    case 0xec: c = 0x221e; break;
                    case 0xed: c = 0x03c6; break;
                    case 0xee: c = 0x03b5; break;
                    case 0xef: c = 0x2229; break;
                    // Mathematics letters
                    case 0xf0: c = 0x2261; break;
                    case 0xf1: c = 0x00b1; break;
                    case 0xf2: c = 0x2265; break;
                    case 0xf3: c = 0x2264; break;
                    case 0xf4: c = 0x2320; break;
                    case 0xf5: c = 0x2321; break;
                    case 0xf6: c = 0x00f7; break;
                    case 0xf7: c = 0x2248; break;
                    case 0xf8: c = 0x00b0; break;
                    case 0xf9: c = 0x2219; break;
                    case 0xfa: c = 0x00b7; break;
                    case 0xfb: c = 0x221a; break;
                    case 0xfc: c = 0x207f; break;
                    case 0xfd: c = 0x00b2; break;
                    case 0xfe: c = 0x25a0; break;
                    case 0xff: c = 0x00a0; break;
                }
            }

            out.put((char) c);
        }

        // Reached only once every input byte has been consumed; UNDERFLOW tells the caller to
        // supply more input or to finish.
        return CoderResult.UNDERFLOW;
    }
}
