package com.galmelor.pointer.lib.ui.html;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler for Html.fromHtml on legend titles and attribute values. Html calls it only for tags
 * it does not know itself; such tags are dropped and their text is kept as it is.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output,
                          final XMLReader xmlReader) {
    }
}
