package com.galmelor.pointer.lib.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filter is used to restrict the characters allowed in name input boxes
 */
final class NameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start,
                               int end, Spanned dest, int dstart, int dend) {

        // Deletions arrive as an empty source; returning "" lets them through.
        if ("".equals(source.toString())) {
            return "";
        }

        // Latin and Cyrillic letters, digits, space and underscore only; one disallowed character
        // rejects the whole insert, e.g. "ab!" inserts nothing.
        if (source.toString()
                .matches("[a-zA-Z 0-9\u0410-\u042f\u0430-\u044f_]+"))
            return source;

        return "";
    }
}
