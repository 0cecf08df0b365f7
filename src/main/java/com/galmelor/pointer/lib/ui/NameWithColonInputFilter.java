package com.galmelor.pointer.lib.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filter is used to restrict the characters allowed in name input boxes,
 * colons included
 */
final class NameWithColonInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start,
                               int end, Spanned dest, int dstart, int dend) {

        if ("".equals(source.toString())) {
            return "";
        }

        // Same set as NameInputFilter plus the colon; one disallowed character rejects the whole
        // insert.
        if (source.toString()
                .matches("[a-zA-Z 0-9\u0410-\u042f\u0430-\u044f_:]+"))
            return source;

        return "";
    }
}
