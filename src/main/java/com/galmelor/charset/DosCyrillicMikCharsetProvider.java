/*
 * Exposes one charset instance through the CharsetProvider interface. The constructor builds that
 * instance with no aliases and puts it in a one-element list. charsetForName returns the same
 * instance for a case-insensitive match of its name, and charsets iterates over the list.
 */
package com.galmelor.charset;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * CharsetProvider for the dos-cyrillic-mik charset.
 */
public class DosCyrillicMikCharsetProvider extends CharsetProvider {

    public static final String DOS_CYRILLIC_MIK = "dos-cyrillic-mik";

    private DosCyrillicMikCharset mDosCyrillicCharset;
    private final List<Charset> mCharsets;

    public DosCyrillicMikCharsetProvider() {
        mDosCyrillicCharset = new DosCyrillicMikCharset(DOS_CYRILLIC_MIK, new String[0]);

        mCharsets = new ArrayList<Charset>(1);
        mCharsets.add(mDosCyrillicCharset);
    }

    @Override
    public Charset charsetForName(String charsetName) {
        // Any other name, or null, gives null, meaning this provider does not supply that charset.
        if (charsetName != null && DOS_CYRILLIC_MIK.equalsIgnoreCase(charsetName)) {
            return mDosCyrillicCharset;
        }
        return null;
    }

    @Override
    public Iterator<Charset> charsets() {
        return mCharsets == null ? null : mCharsets.iterator();
    }
}
