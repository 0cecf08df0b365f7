/*
 * Describes the charset and creates a new decoder or encoder bound to it on each newDecoder or
 * newEncoder call; all conversion between bytes and chars happens in those two classes.
 */
package com.galmelor.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class DosCyrillicMikCharset extends Charset {

    protected DosCyrillicMikCharset(String canonicalName, String[] aliases) {
        super(canonicalName, aliases);
    }

    @Override
    public boolean contains(Charset cs) {
        return false;
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new DosCyrillicMikCharsetDecoder(this);
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new DosCyrillicMikCharsetEncoder(this);
    }
}
