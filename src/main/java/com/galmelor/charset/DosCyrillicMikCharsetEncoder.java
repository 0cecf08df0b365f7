/*
 * Encodes chars to single bytes as the inverse of the table in DosCyrillicMikCharsetDecoder.
 * U+0410..U+044F shifts down into 0x80..0xBF by the same offset that the decoder adds. Other code
 * points are matched case by case in a switch, and chars up to 0x7F pass through as their own
 * byte. Any other char is left unread in the input and reported as unmappable, so the
 * CharsetEncoder framework can apply its configured action. Several code points share one byte, so
 * encoding and then decoding does not always give back the original char.
 */
package com.galmelor.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class DosCyrillicMikCharsetEncoder extends CharsetEncoder {

    protected DosCyrillicMikCharsetEncoder(Charset cs) {
        // One byte per char on average and at most, since every mapped char yields exactly one
        // byte.
        super(cs, 1, 1);
    }

    @Override
    protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        int c;

        while (in.hasRemaining()) {
            c = in.get() & 0xffff;

            // This check runs before the mapping, so a full output buffer yields OVERFLOW even for
            // a char that turns out to be unmappable; that char is then reported on the next call.
            if (!out.hasRemaining()) {
                // Give back the char that could not be written
                in.position(in.position() - 1);
                return CoderResult.OVERFLOW;
            }

            // Cyrillic letters
            if (0x0410 <= c && c <= 0x044f) {
                // For example, U+0430 - 0x390 = 0xA0, and the decoder turns 0xA0 back into U+0430.
                c -= 0x0390;
            } else {
                // Other
                switch (c) {
                    case 0x2514: c = 0xc0; break;
                    case 0x2534: c = 0xc1; break;
                    case 0x252c: c = 0xc2; break;
                    case 0x251c: c = 0xc3; break;
                    case 0x2500: c = 0xc4; break;
                    case 0x253c: c = 0xc5; break;
                    case 0x2563: c = 0xc6; break;
                    case 0x2551: c = 0xc7; break;
                    case 0x255a: c = 0xc8; break;
                    case 0x2554: c = 0xc9; break;
                    case 0x2569: c = 0xca; break;
                    case 0x2566: c = 0xcb; break;
                    case 0x2560: c = 0xcc; break;
                    case 0x2550: c = 0xcd; break;
                    case 0x256c: c = 0xce; break;
                    case 0x2510: c = 0xcf; break;
                    case 0x2591: c = 0xd0; break;
                    case 0x2592: c = 0xd1; break;
                    case 0x2593: c = 0xd2; break;
                    case 0x2502: c = 0xd3; break;
                    case 0x2524: c = 0xd4; break;
                    case 0x2116: c = 0xd5; break;
                    case 0x00a7: c = 0xd6; break;
                    case 0x2557: c = 0xd7; break;
                    case 0x255d: c = 0xd8; break;
                    case 0x2518: c = 0xd9; break;
                    case 0x250c: c = 0xda; break;
                    case 0x2588: c = 0xdb; break;
                    case 0x2584: c = 0xdc; break;
                    case 0x258c: c = 0xdd; break;
                    case 0x2590: c = 0xde; break;
                    case 0x2580: c = 0xdf; break;
                    // Greek letters
                    case 0x03b1: c = 0xe0; break;
                    case 0x00df: c = 0xe1; break;
                    case 0x0393: c = 0xe2; break;
                    case 0x03c0: c = 0xe3; break;
                    // U+03A3 and U+2211 both encode to 0xE4, but 0xE4 decodes only to U+03A3; each
                    // marked pair behaves the same way, and the decoder returns the first code
                    // point of the pair.
                    case 0x03a3: c = 0xe4; break; // duplicate
                    case 0x2211: c = 0xe4; break; // duplicate
                    case 0x03c3: c = 0xe5; break;
                    case 0x00b5: c = 0xe6; break; // duplicate
                    case 0x03bc: c = 0xe6; break; // duplicate
                    case 0x03c4: c = 0xe7; break;
                    case 0x03a6: c = 0xe8; break;
                    case 0x0398: c = 0xe9; break;
                    case 0x03a9: c = 0xea; break; // duplicate
                    case 0x2126: c = 0xea; break; // duplicate
                    case 0x03b4: c = 0xeb; break;
                    case 0x221e: c = 0xec; break;
                    case 0x03c6: c = 0xed; break;
                    case 0x03b5: c = 0xee; break; // duplicate
                    case 0x2208: c = 0xee; break; // duplicate
                    case 0x2229: c = 0xef; break;
                    // Mathematics letters
                    case 0x2261: c = 0xf0; break;
                    case 0x00b1: c = 0xf1; break;
                    case 0x2265: c = 0xf2; break;
                    case 0x2264: c = 0xf3; break;
                    case 0x2320: c = 0xf4; break;
                    case 0x2321: c = 0xf5; break;
                    case 0x00f7: c = 0xf6; break;
                    case 0x2248: c = 0xf7; break;
                    case 0x00b0: c = 0xf8; break;
                    case 0x2219: c = 0xf9; break;
                    case 0x00b7: c = 0xfa; break;
                    case 0x221a: c = 0xfb; break;
                    case 0x207f: c = 0xfc; break;
                    case 0x00b2: c = 0xfd; break;
                    case 0x25a0: c = 0xfe; break;
                    case 0x00a0: c = 0xff; break;
                    default:
                        // Chars 0x00..0x7F fall out of the switch and are written as the same byte
                        // value; anything else without a case, surrogates included, is unmappable.
                        if (c > 0x7f) {
                            // Give back the char that has no byte in this charset
                            in.position(in.position() - 1);
                            // Length 1 tells the caller how many chars at the current input
                            // position to replace or skip.
                            return CoderResult.unmappableForLength(1);
                        }
                        break;
                }
            }

            // The cast keeps the low 8 bits, and every value that reaches this line is in 0..0xFF,
            // so 0xE4, for example, is stored as (byte) -28.
            out.put((byte) c);
        }

        return CoderResult.UNDERFLOW;
    }
}
